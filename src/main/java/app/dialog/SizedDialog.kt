/*
 * Shows a centered, non-cancelable dialog with confirm and cancel buttons on a transparent window
 * sized to a fraction of screen width. onCreate sets the content, the window flags and the display
 * metrics, then calls setupViews. onAttachedToWindow then sizes the window from those metrics, so
 * it relies on onCreate having run first. Confirm notifies the Listener and dismisses; cancel only
 * dismisses.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import app.util.prepareViewGroup
import com.zj.clear.speedrun.R

class SizedDialog(val activity: Activity) : Dialog(activity, R.style.HelpersDialogTheme) {

    private var listener: Listener? = null
    private var displayMetrics: DisplayMetrics? = null
    private var width: Int = 0
    private var widthRatio: Float = 1f


    interface Listener {
        fun onConfirm()
    }

    fun getListener(): Listener? {
        return listener
    }

    fun setupViews() {
        // Each button gets its own ButtonClickListener, and every instance branches on the clicked
        // view's id, so one class serves both buttons.
        this.findViewById<View>(R.id.tv_cancel).setOnClickListener(ButtonClickListener())
        this.findViewById<View>(R.id.tv_confirm).setOnClickListener(ButtonClickListener())
        activity.prepareViewGroup(findViewById<FrameLayout>(R.id.fl_a_container))
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    inner class ButtonClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_cancel -> this@SizedDialog.dismiss()
                R.id.tv_confirm -> {
                    getListener()?.onConfirm()
                    this@SizedDialog.dismiss()
                }
            }
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val dialogWindow = getWindow()
        // The ratio is set here on every attach, replacing the field's initial 1f. For a display
        // 1080 pixels wide, the width becomes (1080 * 0.9).toInt() = 972.
        widthRatio = 0.9f
        // a zero ratio falls back to wrap_content
        width = if (widthRatio == 0.0f) WindowManager.LayoutParams.WRAP_CONTENT else (displayMetrics!!.widthPixels * widthRatio).toInt()
        val attributes = dialogWindow!!.getAttributes()
        attributes.width = width
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialogWindow.setAttributes(attributes)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.dialog_clear_speed_history)
        // Together these two calls block closing by an outside touch or by the back key, so the
        // two buttons are the only way to close the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val window = getWindow()!!
        val wl = window.getAttributes()
        wl.gravity = Gravity.CENTER
        getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        displayMetrics = activity.getResources().getDisplayMetrics()

        setupViews()
    }

}
