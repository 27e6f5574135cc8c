// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor
// (com.github.franmontiel:PersistentCookieJar), which is not served: keeps each cookie in the
// SharedPreferences "CookiePersistence" as its Set-Cookie text.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * Cookies are rebuilt by parsing the stored text against a URL on the key's domain, whereas the
 * library decodes a serialized copy and needs no URL.
 */
class SharedPrefsCookiePersistor(context: Context) : CookiePersistor {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    private fun key(c: Cookie) = (if (c.secure) "https" else "http") + "://" + c.domain + c.path + "|" + c.name

    override fun loadAll(): List<Cookie> {
        val cookies = ArrayList<Cookie>()
        for ((key, value) in prefs.all) {
            val url = HttpUrl.Builder().scheme(if (key.startsWith("https")) "https" else "http")
                .host(key.substringAfter("://").substringBefore("/").substringBefore("|")).build()
            Cookie.parse(url, value as? String ?: continue)?.let { cookies.add(it) }
        }
        return cookies
    }

    override fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.putString(key(cookie), cookie.toString())
        editor.apply()
    }

    override fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.remove(key(cookie))
        editor.apply()
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }
}
