package app.agreement

import app.storage.NamedPrefs

object AgreementStore {
    /**
     * Reads and writes the "app_config" store; false until a value has been stored.
     */
    var agreementStatus: Boolean
        get() = NamedPrefs.getInstance("app_config").getBoolean("agreement_status", false)
        set(status) = NamedPrefs.getInstance("app_config").put("agreement_status", status)
}
