/*
 * Runs one of three check screens, chosen by the "fun_type" extra, for about four seconds. It then
 * opens ResultActivity with from_statu 4 and the incoming "ifFromGuidePage" flag. initData sets
 * the mode's title, animation and tip, then starts a 0–100 percent counter, a BigDecimal-driven
 * progress bar and a one-second timer whose completion calls goToResult. Back and destroy cancel
 * progressAnimator and timerDisposable together, so a screen that has left can't still open the
 * result.
 */
package com.elviria.zzzhhsnm.boost

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.util2.ViewClicks
import app.util2.PrefUtils
import app.util2.StatusBarUtils
import app.util.invokeCallbackSafe
import com.airbnb.lottie.LottieAnimationView
import com.elviria.zzzhhsnm.base.BaseActivity
import com.example.widget.SizeTextView
import com.umeng.analytics.MobclickAgent
import com.zj.clear.speedrun.R
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.startActivity
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import kotlin.random.Random

@SuppressLint("NonConstantResourceId")
class SecurityCheckActivity : BaseActivity() {
    private var leaving = false
    private var progressAnimator: ValueAnimator? = null

    private var timerDisposable: Disposable? = null

    var fromGuidePage = false
        private set
    /**
     * Defaults to 3 when the extra is missing. A value other than 1, 2 or 3 matches no branch
     * below and leaves the layout's own title, tip and animation visibility.
     */
    private var funType = 0 // 1 防蹭网, 2 防破解

    override fun getLayoutId(): Int = R.layout.activity_security_check

    override fun initViews() {
    }

    /**
     * Interpolates linearly as start + (end - start) * fraction, and both values must be non-null
     * BigDecimals or it throws. For example, start 0, end 100 and fraction 0.25 give 25.
     */
    class BigDecimalEvaluator : TypeEvaluator<Any> {

        override fun evaluate(fraction: Float, startValue: Any?,
                              endValue: Any?): Any {
            val start: BigDecimal? = startValue as BigDecimal?
            val end: BigDecimal? = endValue as BigDecimal?
            return end!!.subtract(start).multiply(BigDecimal(fraction.toDouble())).add(start)
        }
    }

    override fun initData(bundle: Bundle?) {
        PrefUtils.put("isFirst", true)
        PrefUtils.put("isFirst1", true)
        StatusBarUtils.padViewForStatusBar(this, findViewById<RelativeLayout>(R.id.rl_waste))
        //设置深色文字
        StatusBarUtils.setLightStatusBar(this, false)

        funType = intent.getIntExtra("fun_type", 3)
        fromGuidePage = intent.getBooleanExtra("ifFromGuidePage", false)
        when (funType) {
            1 -> {
                findViewById<TextView>(R.id.tv_title).text = "防蹭网检测"
                findViewById<LottieAnimationView>(R.id.lv_fcw).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tip).text = "正在屏蔽蹭网设备…"
                // Only modes 1 and 2 record an analytics event through MobclickAgent; mode 3
                // records none.
                MobclickAgent.onEvent(this, "sjjs_course")
            }
            2 -> {
                findViewById<TextView>(R.id.tv_title).text = "防破解"
                findViewById<LottieAnimationView>(R.id.lv_fpj).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tip).text = "网络安全加固中…"
                MobclickAgent.onEvent(this, "sjjw_course")
            }
            3 -> {
                findViewById<TextView>(R.id.tv_title).text = "网络诊断"
                findViewById<LottieAnimationView>(R.id.lv_wlzd).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tip).text = "网络诊断中…"
            }
        }

        ViewClicks.onClickDebounced(findViewById<RelativeLayout>(R.id.rl_waste), object : ViewClicks.ClickListener {
            override fun perform() {
                onBackPressed()
            }

        })
        Random.nextInt(9)
        findViewById<SizeTextView>(R.id.tv_speedup).setDuration(4000)
        findViewById<SizeTextView>(R.id.tv_speedup).setRange("0", "100")
        findViewById<SizeTextView>(R.id.tv_speedup).setPostfixString("%")

        startProgressAnimation()
        startTimer()
    }

    private fun startProgressAnimation() {
        progressAnimator = ValueAnimator.ofObject(BigDecimalEvaluator(),
                BigDecimal(0),
                BigDecimal(100))
        progressAnimator?.setDuration(4000)
        // The interpolator eases the fraction passed to the evaluator, so the bar moves slowly
        // near 0 and 100 and fastest in the middle.
        progressAnimator?.interpolator = AccelerateDecelerateInterpolator()
        progressAnimator?.addUpdateListener {
            val value = it.animatedValue as BigDecimal
            // The value is rounded half up to a whole number, so 49.5 becomes 50 and 49.4 becomes
            // 49.
            findViewById<ProgressBar>(R.id.pb_progress).progress = value.setScale(0, BigDecimal.ROUND_HALF_UP).toInt()
        }
        progressAnimator?.start()
    }

    private fun startTimer() {
        // Emits 0 to 3 at 1, 2, 3 and 4 seconds and then completes, so the result opens about when
        // the 4000 ms animation ends. observeOn keeps the completion on the main thread.
        timerDisposable = Flowable.intervalRange(0, 4, 1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                }
                .doOnComplete {
                    onCountdownDone()
                }
                .subscribe()
    }


    private fun onCountdownDone() {
        goToResult()
    }

    private fun goToResult() {
        invokeCallbackSafe {
            startActivity<ResultActivity>("from_statu" to 4, "ifFromGuidePage" to this.fromGuidePage)
            leaving = false
            finish()
        }
    }


    /**
     * Back stops both the animation and the timer before finishing, so the countdown can't reach
     * goToResult afterwards; super is not called.
     */
    override fun onBackPressed() {
        if (!leaving) {
            progressAnimator?.cancel()
            timerDisposable?.dispose()
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Repeats the cleanup for every other way the screen is destroyed; disposing an already
     * disposed timer does nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressAnimator?.cancel()
        timerDisposable?.dispose()
    }
}
