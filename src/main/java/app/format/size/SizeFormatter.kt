package app.format.size

import java.util.Locale

/**
 * Byte sizes in 1024 steps: 110342225 gives "105.23MB", split as "105.23" and "MB".
 */
object SizeFormatter {

    private val units = arrayOf("B", "KB", "MB", "GB", "TB")

    private fun unitIndex(bytes: Long): Int {
        var index = 0
        var value = bytes.toDouble()
        // Stops at TB, so larger sizes stay in TB with a value of 1024 or more.
        while (value >= 1024 && index < units.size - 1) {
            value /= 1024
            index++
        }
        return index
    }

    fun formatNumber(bytes: Long): String {
        val index = unitIndex(bytes)
        // Plain bytes get no decimals: 512 gives "512".
        if (index == 0) return bytes.toString()
        // Locale.US keeps the decimal point a dot whatever the device locale is.
        return String.format(Locale.US, "%.2f", bytes / Math.pow(1024.0, index.toDouble()))
    }

    fun formatUnit(bytes: Long): String = units[unitIndex(bytes)]

    fun formatSize(bytes: Long): String = formatNumber(bytes) + formatUnit(bytes)

    /** A size split into its scaled value and unit: 110342225 gives 105.23... and "MB". */
    class Size(val value: Double, val unit: String)

    fun format(bytes: Long): Size {
        val index = unitIndex(bytes)
        return Size(bytes / Math.pow(1024.0, index.toDouble()), units[index])
    }

    /** Two decimals: 105.2345 gives "105.23". */
    fun formatDouble(value: Double): String = String.format(Locale.US, "%.2f", value)
}
