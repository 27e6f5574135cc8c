// Stand-in for PersistentCookieJar's CookiePersistor (com.github.franmontiel:PersistentCookieJar),
// which is not served.
package com.franmontiel.persistentcookiejar.persistence

import okhttp3.Cookie

interface CookiePersistor {
    fun loadAll(): List<Cookie>
    fun saveAll(cookies: Collection<Cookie>)
    fun removeAll(cookies: Collection<Cookie>)
    fun clear()
}
