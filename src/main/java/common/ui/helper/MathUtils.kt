package common.ui.helper

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * BigDecimal(value) takes the exact binary value, so 2.675 rounds to 2.67, not 2.68.
 */
object MathUtils {
    /** Rounds value half up to the given number of decimals. */
    fun roundHalfUp(value: Double, scale: Int): Double =
        BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).toDouble()
}
