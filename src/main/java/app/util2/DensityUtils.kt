/*
 * Converts dp to whole pixels using the system display density.
 */
package app.util2

import android.content.res.Resources

object DensityUtils {

    fun dpToPx(dp: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        // Adding 0.5 rounds to nearest: 3dp at density 1.5 is 4.5 + 0.5, giving 5.
        return (dp * scale + 0.5f).toInt()
    }
}
