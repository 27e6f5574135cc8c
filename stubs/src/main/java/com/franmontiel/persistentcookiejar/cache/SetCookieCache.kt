// Stand-in for PersistentCookieJar's SetCookieCache (com.github.franmontiel:PersistentCookieJar),
// which is not served: a newer cookie replaces one with the same name, domain, path, secure and
// host-only flags.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache : CookieCache {

    private val cookies = LinkedHashMap<String, Cookie>()

    private fun identity(c: Cookie) = listOf(c.name, c.domain, c.path, c.secure, c.hostOnly).joinToString("|")

    override fun addAll(cookies: Collection<Cookie>) {
        for (cookie in cookies) {
            val key = identity(cookie)
            this.cookies.remove(key)
            this.cookies[key] = cookie
        }
    }

    override fun clear() {
        cookies.clear()
    }

    override fun iterator(): MutableIterator<Cookie> = cookies.values.iterator()
}
