package app.agreement

/** The WeChat junk size (MB) found by WxScanActivity, which AdJumpActivity counts down. */
class ScanData private constructor() {
    var junkSize = 0

    companion object {
        /**
         * One process-wide instance; junkSize is held in memory only, never stored.
         */
        private val INSTANCE = ScanData()

        fun getInstance(): ScanData = INSTANCE
    }
}
