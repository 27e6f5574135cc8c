// Stand-in for PersistentCookieJar's CookieCache (com.github.franmontiel:PersistentCookieJar), which
// is not served.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

interface CookieCache : MutableIterable<Cookie> {
    fun addAll(cookies: Collection<Cookie>)
    fun clear()
}
