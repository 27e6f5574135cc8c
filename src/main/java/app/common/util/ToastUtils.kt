/*
 * Shows short toasts with the application context, so no activity is needed.
 */
package app.common.util

import android.widget.Toast
import com.lorvono.app.BoostApplication

object ToastUtils {

    fun show(message: CharSequence) {
        Toast.makeText(BoostApplication.CONTEXT, message, Toast.LENGTH_SHORT).show()
    }
}
