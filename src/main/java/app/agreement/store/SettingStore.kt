/*
 * Keeps one on/off setting in PrefUtils under a fixed key, and the single shared instance reads
 * and writes it there directly.
 */
package app.agreement.store

import app.util2.PrefUtils

/**
 * The settings switch (iv_check), kept in the key-value store.
 */
class SettingStore private constructor() {

    /**
     * Read from the store on every access, so there is no cached copy to go stale.
     */
    val isChecked: Boolean
        get() = PrefUtils.getBoolean(KEY_CHECKED)

    fun setChecked(checked: Boolean) {
        PrefUtils.putBoolean(KEY_CHECKED, checked)
    }

    companion object {
        private const val KEY_CHECKED = "setting_checked"
        private val instance = SettingStore()

        @JvmStatic
        fun getInstance(): SettingStore = instance
    }
}
