package app.util

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.lorvono.app.BoostApplication

object CookieJarProvider {
    /**
     * The persistor needs the application context, so this object must not be touched before the
     * application has set CONTEXT.
     */
    private val cookiePersistor = SharedPrefsCookiePersistor(BoostApplication.CONTEXT)
    /**
     * One jar is shared by all callers, so cookies persist across clients and app restarts.
     */
    private val cookieJar: PersistentCookieJar = PersistentCookieJar(SetCookieCache(), cookiePersistor)

    fun getCookieJar(): PersistentCookieJar {
        return cookieJar
    }
}
