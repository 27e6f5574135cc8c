/*
 * Stores and reads typed values in MMKV's default instance, fetched anew by the mmkv getter on
 * every call. put picks the typed setter from the value's runtime class, and null always removes
 * the key instead of storing it. Getters return def when the key is absent.
 */
package app.util2

import com.tencent.mmkv.MMKV

/**
 * The app's one key-value store, on MMKV's default instance (as ThemeSettings is).
 */
object PrefUtils {

    /**
     * MMKV must have been initialised before the first call here, since every read and write goes
     * through this getter.
     */
    private val mmkv: MMKV
        get() = MMKV.defaultMMKV()

    /** Boolean, Int, Long, Float, Double or String; null removes the key. */
    fun put(key: String, value: Any?) {
        // Any other class falls to the string branch, e.g. a Short 5 is stored as the text "5".
        when (value) {
            null -> remove(key)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is Double -> putDouble(key, value)
            else -> putString(key, value.toString())
        }
    }

    fun putString(key: String, value: String?) {
        if (value == null) remove(key) else mmkv.encode(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        mmkv.encode(key, value)
    }

    fun putInt(key: String, value: Int) {
        mmkv.encode(key, value)
    }

    fun putLong(key: String, value: Long) {
        mmkv.encode(key, value)
    }

    fun putFloat(key: String, value: Float) {
        mmkv.encode(key, value)
    }

    fun putDouble(key: String, value: Double) {
        mmkv.encode(key, value)
    }

    fun getString(key: String, def: String? = null): String? = mmkv.decodeString(key, def)

    fun getBoolean(key: String, def: Boolean = false): Boolean = mmkv.decodeBool(key, def)

    fun getInt(key: String, def: Int = 0): Int = mmkv.decodeInt(key, def)

    fun getLong(key: String, def: Long = 0L): Long = mmkv.decodeLong(key, def)

    fun getFloat(key: String, def: Float = 0f): Float = mmkv.decodeFloat(key, def)

    fun getDouble(key: String, def: Double = 0.0): Double = mmkv.decodeDouble(key, def)

    fun remove(key: String) {
        mmkv.removeValueForKey(key)
    }
}
