/*
 * Provides a template dialog: subclasses supply the layout, view setup, optional show and dismiss
 * animators and a width ratio. onCreate inflates the layout on a transparent, untitled window,
 * records the display metrics and then calls setupViews. onAttachedToWindow then sizes the window
 * and starts the show animator. dismiss closes the dialog through the dismiss animator when one
 * exists.
 */
package app.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Window
import android.view.WindowManager

import com.zj.clear.speedrun.R

abstract class BaseDialog(private val context: Context) : Dialog(context, R.style.HelpersDialogTheme) {
    /**
     * Set in onCreate and read in onAttachedToWindow, so a non-zero width ratio relies on onCreate
     * having run first, or the lateinit access throws.
     */
    private lateinit var displayMetrics: DisplayMetrics
    private var windowWidth = 0

    private var showAnimator: AnimatorSet? = null
    private var dismissAnimator: AnimatorSet? = null

    private var widthRatio = 1F
    abstract fun getLayoutId(): Int

    abstract fun setupViews()

    abstract fun getShowAnimator(): AnimatorSet?

    abstract fun getDismissAnimator(): AnimatorSet?

    abstract fun getWidthRatio(): Float

    fun getHostContext(): Context = context

    /**
     * getDismissAnimator is asked again on each call. With null the dialog closes at once;
     * otherwise it closes only when the animation ends or is cancelled.
     */
    override fun dismiss() {
        dismissAnimator = getDismissAnimator()
        if (dismissAnimator == null) {
            dismissNow()
            return
        }
        dismissAnimator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                dismissNow()
            }

            override fun onAnimationCancel(animation: Animator) {
                dismissNow()
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        dismissAnimator!!.start()
    }

    fun dismissNow() {
        super.dismiss()
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val window = window!!
        widthRatio = getWidthRatio()
        // A ratio of 0 lets the dialog wrap its content
        windowWidth = if (widthRatio == 0F) {
            WindowManager.LayoutParams.WRAP_CONTENT
        } else {
            (displayMetrics.widthPixels * widthRatio).toInt()
        }
        val attributes = window.attributes
        attributes.width = windowWidth
        window.attributes = attributes

        showAnimator = getShowAnimator()
        // Cancelling the show animation closes the dialog at once, without running the dismiss
        // animator.
        showAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
                dismissNow()
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        showAnimator?.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-positive layout id is rejected before any window setup.
        if (getLayoutId() <= 0) {
            throw RuntimeException("layout resId undefind")
        }

        // This must come before setContentView, as Android rejects window features requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())

        val window = this.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Neither back presses nor outside touches close the dialog, so it closes only through
        // dismiss or dismissNow.
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)

        displayMetrics = context.resources.displayMetrics

        setupViews()
    }

}
