/*
 * Runs a network speed test, shows its progress on an arc and in animated number fields, and saves
 * the result to history. The start button checks connectivity and the testing flag before
 * startTest observes SpeedTestViewModel's speedLiveData. Messages of type 3, 5 and 6 update
 * latency, live speed and the final average. The type 6 branch ends the run after 500 ms: it
 * clears testing and stores a SpeedRecord built from the on-screen text. The handler is shared by
 * that delayed step and onDestroy, which cancels anything still pending.
 */
package com.zalnovex.app.speed

import android.os.Handler
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import app.history.NetSpeedHistory
import app.schedule.DateUtils
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup
import lib.record.store.SpeedSaver

import com.elviria.zzzhhsnm.base.BaseFragment
import com.speedmeter.core.model.SpeedMeterView
import com.speedmeter.core.viewmodel.SpeedTestViewModel
import com.example.widget.ArcProgressView
import com.example.widget.SizeTextView
import com.zj.clear.speedrun.R

import app.common.util.AppInfo
import app.common.util.ToastUtils
import app.util2.NetworkUtils
import app.util2.PrefUtils
import app.util2.StatusBarUtils
import app.util2.ViewClicks

import app.format.size.SizeFormatter

import org.jetbrains.anko.internals.AnkoInternals

import java.util.Date

class SpeedTestFragment : BaseFragment() {

    override fun getLayoutId(): Int  = R.layout.fragment_speed_test

    override fun initViews() {
        PrefUtils.put("isFirst",true)
        PrefUtils.put("isFirst1",true)
        StatusBarUtils.padViewForStatusBar(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_main_top))
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            requireActivity().finish()
        }

        // Taps show a toast when no network is available and are ignored while a run is in
        // progress, because testing stays true until the delayed end of the type 6 branch.
        // Otherwise the arc and previousSpeed are set back to zero, so the first live reading
        // animates up from zero.
        ViewClicks.onClickDebounced(requireView().findViewById<TextView>(R.id.tv_start),object : ViewClicks.ClickListener{
            override fun perform() {
                invokeCallbackSafe(requireActivity()) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtils.show("当前无网络，请连接网络")
                        return@invokeCallbackSafe
                    }
                    if (testing) return@invokeCallbackSafe
                    requireView().findViewById<ArcProgressView>(R.id.cp_slim).animateProgress(0f, 0f)
                    previousSpeed = 0f
                    startTest()
                }
            }
        })

        ViewClicks.onClickDebounced(requireView().findViewById<ImageView>(R.id.iv_history),object : ViewClicks.ClickListener{
            override fun perform() {
                invokeCallbackSafe(requireActivity()) {
                    AnkoInternals.internalStartActivity(requireActivity(), HistoryActivity::class.java, emptyArray())
                }
            }
        })
        resetUi()


        requireActivity().prepareViewGroup(requireView().findViewById<FrameLayout>(R.id.fl_container))
    }

    override fun initData() {
    }

    /**
     * Puts the screen in its untested state: network type and device name joined by "-", speed
     * "0", and placeholder text in the result fields and on the start button.
     */
    private fun resetUi() {
        requireView().findViewById<SizeTextView>(R.id.tv_jx).text = AppInfo.networkType() +"-"+AppInfo.deviceName();
        requireView().findViewById<TextView>(R.id.tv_speed).text = "0"
        requireView().findViewById<SizeTextView>(R.id.tv_down_speed).text = "未测"
        requireView().findViewById<SizeTextView>(R.id.tv_up_speed).text = "未测"
        requireView().findViewById<SizeTextView>(R.id.tv_nds).text = "未测"
        requireView().findViewById<TextView>(R.id.tv_start).text = "立即测速"
    }

    var viewModel: SpeedTestViewModel? = null
    /**
     * Set at the start of startTest and cleared only by the delayed runnable after the average
     * speed arrives; the start button returns early while it is true.
     */
    var testing: Boolean = false
    var speedMeter: SpeedMeterView? = null

    /**
     * Start value of the next arc animation. Each live reading becomes the next start, so the arc
     * moves from the last speed to the new one.
     */
    var previousSpeed = 0f
    var currentSpeed = 0f
    private fun startTest() {
        testing = true
        // Before any result arrives, the latency and download fields get a range, a 2000 duration
        // and a unit suffix. The type 5 branch later replaces the download suffix with the
        // formatted unit.
        val tvNds = requireView().findViewById<SizeTextView>(R.id.tv_nds)
        tvNds.setRange("10", "20")
        tvNds.duration = 2000
        tvNds.setPostfixString("ms")

        val tvDown = requireView().findViewById<SizeTextView>(R.id.tv_down_speed)
        tvDown.setRange("1", "20")
        tvDown.duration = 2000
        tvDown.setPostfixString("MB/s")

        // The ViewModel is scoped to this fragment, so repeated runs reuse one instance, which is
        // reset here. Old observers are removed before observing again, so no message is handled
        // more than once by leftovers from earlier runs.
        viewModel = ViewModelProviders.of(this).get<SpeedTestViewModel?>(SpeedTestViewModel::class.java)
        viewModel!!.reset()
        speedMeter = SpeedMeterView()
        viewModel!!.speedLiveData.removeObservers(this)
        viewModel!!.speedLiveData.observe(this) { message ->
            if (message != null) {
                when (message.type) {
                    // 网络延迟
                    3 -> {
                        val delay = message.value
                        // A non-positive delay is shown as "0.00" and passed to speedMeter as -1
                        // instead of the raw value.
                        if (delay > 0) {
                            requireView().findViewById<SizeTextView>(R.id.tv_nds).setNumberString(delay.toString())
                            speedMeter!!.setNetDelay(delay)
                        } else {
                            requireView().findViewById<SizeTextView>(R.id.tv_nds).setNumberString("0.00")
                            speedMeter!!.setNetDelay(-1)
                        }
                    }

                    5 -> {
                        // 实时速度
                        val sizeFormat = SizeFormatter.format(message.value)

                        requireView().findViewById<TextView>(R.id.tv_speed).text = SizeFormatter.formatDouble(sizeFormat.value) + sizeFormat.unit + "/s"


                        requireView().findViewById<SizeTextView>(R.id.tv_down_speed).setPostfixString(sizeFormat.unit + "/s")
                        requireView().findViewById<SizeTextView>(R.id.tv_down_speed).setNumberString(SizeFormatter.formatDouble(sizeFormat.value))
                        // Keeps the highest live value of this run, since each run creates a new
                        // SpeedMeterView.
                        if (message.value > speedMeter!!.getMaxSpeed()) {
                            speedMeter!!.setMaxSpeed(message.value)
                        }


                        // Scales message.value down by 1048576 (1024 × 1024); for example, 5242880
                        // becomes 5.0, and that figure drives both the saver and the arc.
                        currentSpeed = (message.value / 1048576.0).toFloat()
                        SpeedSaver.get().updateSpeed(currentSpeed)
                        requireView().findViewById<ArcProgressView>(R.id.cp_slim).animateProgress(previousSpeed, currentSpeed)
                        previousSpeed = currentSpeed


                    }

                    // 平均速度，测速结束后保存记录
                    6 -> {
                        speedMeter!!.setAverageSpeed(message.value)


                        // The final steps wait 500 ms after the average arrives, then clear every
                        // other pending callback on the handler before ending the run.
                        handler.postDelayed(Runnable {
                            handler.removeCallbacksAndMessages(null);
                            testing = false
                            requireView().findViewById<TextView>(R.id.tv_start).text = "重新测速"
                            invokeCallbackSafe(requireActivity()) {
                                val speedReplica = SpeedRecord()
                                // Record values are taken from the on-screen text with their units,
                                // as the history shows them.
                                speedReplica.downSpeed = requireView().findViewById<SizeTextView>(R.id.tv_down_speed).text.toString()
                                speedReplica.upSpeed = requireView().findViewById<SizeTextView>(R.id.tv_up_speed).text.toString()
                                speedReplica.nds = requireView().findViewById<SizeTextView>(R.id.tv_nds).text.toString()
                                speedReplica.deviceName = AppInfo.deviceName()
                                speedReplica.createTime = DateUtils.formatDate(Date(), "yyyy-MM-dd HH:mm")
                                NetSpeedHistory.addRecord(speedReplica)
                            }
                        },500)
                    }
                }
            }
        }
    }


    private val handler: Handler = Handler()
    /**
     * Cancels the delayed end-of-test step so it cannot touch the view or save a record after the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null);
    }
}
