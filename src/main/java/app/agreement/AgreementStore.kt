package app.agreement

import app.util2.PrefUtils

object AgreementStore {
    /**
     * Reads and writes the key-value store; false until a value has been stored.
     */
    var agreementStatus: Boolean
        get() = PrefUtils.getBoolean("agreement_status", false)
        set(status) = PrefUtils.putBoolean("agreement_status", status)
}
