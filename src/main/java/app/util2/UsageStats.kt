/*
 * Keeps running usage totals in preferences. addUsage adds each positive amount to its category
 * key and to a running sum, and the getters read them back. Every write uses keyPrefix(0), and
 * only getTotalValue reads other indexes.
 */
package app.util2

class UsageStats {

    companion object {
        fun getTotalValue(index: Int): Double {
            val sum = PrefUtils.getDouble(KeyUtils.keyPrefix(index) + "_sum")
            // Index 0 with no total yet returns 0.001, so dividing a category value by it stays
            // finite (0 / 0.001 = 0).
            return if (index == 0 && sum == 0.0) 0.001 else sum
        }

        fun getCategoryValue(index: Int): Double {
            return when (index) {
                0 -> PrefUtils.getDouble(KeyUtils.keyPrefix(0) + "_system")
                1 -> PrefUtils.getDouble(KeyUtils.keyPrefix(0) + "_pkg")
                2 -> PrefUtils.getDouble(KeyUtils.keyPrefix(0) + "_memory")
                else -> 0.0
            }
        }

        fun addUsage(system: Double, pkg: Double, memory: Double) {
            if (system > 0) PrefUtils.putDouble(KeyUtils.keyPrefix(0) + "_system", PrefUtils.getDouble(KeyUtils.keyPrefix(0) + "_system") + system)
            if (pkg > 0) PrefUtils.putDouble(KeyUtils.keyPrefix(0) + "_pkg", PrefUtils.getDouble(KeyUtils.keyPrefix(0) + "_pkg") + pkg)
            if (memory > 0) PrefUtils.putDouble(KeyUtils.keyPrefix(0) + "_memory", PrefUtils.getDouble(KeyUtils.keyPrefix(0) + "_memory") + memory)
            // The sum takes all three arguments as given, including those that are zero or
            // negative and skipped above.
            PrefUtils.putDouble(KeyUtils.keyPrefix(0) + "_sum", PrefUtils.getDouble(KeyUtils.keyPrefix(0) + "_sum") + system + pkg + memory)
        }
    }
}
