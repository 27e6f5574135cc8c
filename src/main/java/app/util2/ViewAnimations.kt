/*
 * Starts an endless pulse that scales a view to 85% width and 70% height and back, each direction
 * taking one second.
 */
package app.util2

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

class ViewAnimations {

    companion object {
        fun startPulseAnimation(animView: View) {
            // The pivot sits at 70% across and 85% down the view, so the view shrinks toward that
            // point.
            val pulseAnim = ScaleAnimation(1f, 0.85f, 1f, 0.7f, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.85f)
            pulseAnim.duration = 1000L
            pulseAnim.repeatCount = Animation.INFINITE
            pulseAnim.repeatMode = Animation.REVERSE
            pulseAnim.interpolator = AccelerateInterpolator()
            animView.startAnimation(pulseAnim)
        }
    }
}
