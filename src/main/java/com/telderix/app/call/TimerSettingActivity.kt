/*
 * Screen that collects a delay in seconds, a style number, two text entries and ring and shock
 * check boxes, then starts a timer by posting events on the default EventBus. The delay and style
 * come back from CallTimeActivity and CallStyleActivity through onActivityResult, which updates
 * both the fields and the labels. The two text entries come from InputDialog. The start view posts
 * TimerState.Idle, saves the delay in TimerStore, then posts Start or Resume, chosen by
 * TimerStore's saved state. Views are found through an id cache, and the EventBus registration
 * lasts from initData to onDestroy.
 */
package com.telderix.app.call

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util2.StatusBarUtils
import app.util2.ViewClicks
import app.util2.PrefUtils
import app.timer.InputDialog
import app.feature.call.timer.TimerState
import app.timer.TimerStore
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TimerSettingActivity : BaseActivity() {

    /**
     * Nullable because onActivityResult assigns it through data?., so a result without an intent
     * stores null here; the start click reads it with !!.
     */
    private var selectedTime: Int? = 5
    /**
     * Style number. It is set the same way as selectedTime, and postState reads it with !!.
     */
    private var selectedStyle: Int? = 1

    override fun initViews() {
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_timer_setting
    }

    override fun initData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // This flag is read and cleared by onResume, which then prepares fl_a_container once for
        // each time it is set here.
        PrefUtils.put("isFirst3", true)
        StatusBarUtils.padViewForStatusBar(this, getView(R.id.rl_top) as RelativeLayout)
        // A timer that has ended is reset in TimerStore to Idle, with zero seconds and the ended
        // flag cleared, so the saved state starts over from Idle.
        if (TimerStore.isTimerEnded()) {
            TimerStore.saveTimerState(TimerState.Idle)
            TimerStore.setTimerSeconds(0)
            TimerStore.setTimerEnded(false)
        }

        (getView(R.id.iv_com_back) as ImageView).setOnClickListener { onBackClicked(it) }
        (getView(R.id.cb_shock) as CheckBox).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> onShockChecked(buttonView, isChecked) }
        (getView(R.id.cb_ring) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked -> onRingChecked(buttonView, isChecked) }
        // Debounced click that opens CallTimeActivity with request code 101 and passes the current
        // delay.
        ViewClicks.onClickDebounced(getView(R.id.rl_select_time) as RelativeLayout, object : ViewClicks.ClickListener {
            override fun perform() {
                invokeCallbackSafe {
                    startActivityForResult(
                        Intent(
                            this@TimerSettingActivity,
                            CallTimeActivity::class.java
                        ).apply {
                            val s = (getView(R.id.tv_time) as TextView).text
                            // The label has the form "<seconds>s后", so dropping its last two
                            // characters leaves the number; "5s后" gives 5. toInt throws
                            // NumberFormatException for text not in that form.
                            putExtra("time", s.subSequence(0, s.length - 2).toString().toInt())
                        }, 101
                    )
                }
            }

        })

        ViewClicks.onClickDebounced(getView(R.id.rl_select_style) as RelativeLayout, object : ViewClicks.ClickListener {
            override fun perform() {
                invokeCallbackSafe {
                    // This uses the same request code 101 as the time picker, and onActivityResult
                    // tells the two apart by result code.
                    startActivityForResult(
                        Intent(
                            this@TimerSettingActivity,
                            CallStyleActivity::class.java
                        ).apply {
                            // Only the last character is parsed, which matches the "来电样式N" label
                            // that onActivityResult writes; "来电样式3" gives 3.
                            val s = (getView(R.id.tv_style) as TextView).text
                            putExtra(
                                "style",
                                s.subSequence(s.length - 1, s.length).toString().toInt()
                            )
                        }, 101
                    )
                }
            }

        })
        ViewClicks.onClickDebounced(getView(R.id.rl_select_people) as RelativeLayout, object : ViewClicks.ClickListener {
            override fun perform() {
                invokeCallbackSafe {
                    // The second argument is 0 here and 1 for the number entry; the confirmed text
                    // replaces tv_people.
                    val inputDialog = InputDialog(this@TimerSettingActivity, 0)
                    inputDialog.setInputListener(object : InputDialog.InputListener {
                        override fun onInputConfirmed(input: String) {
                            invokeCallbackSafe {
                                (getView(R.id.tv_people) as TextView).text = input
                            }
                        }
                    })
                    inputDialog.show()
                }
            }

        })
        ViewClicks.onClickDebounced(getView(R.id.rl_select_number) as RelativeLayout, object : ViewClicks.ClickListener {
            override fun perform() {
                invokeCallbackSafe {
                    // The confirmed text from this dialog replaces tv_number, which postState
                    // later sends as the second text field.
                    val hintDial = InputDialog(
                        this@TimerSettingActivity,
                        1
                    )
                    hintDial.setInputListener(object : InputDialog.InputListener {
                        override fun onInputConfirmed(input: String) {
                            invokeCallbackSafe {
                                (getView(R.id.tv_number) as TextView).text = input
                            }
                        }
                    })
                    hintDial.show()
                }
            }

        })
        // Start click: postStart broadcasts Idle first, then the chosen delay is saved, then
        // postState sends the event that starts or resumes the timer.
        ViewClicks.onClickDebounced(getView(R.id.tv_ml_click) as TextView, object : ViewClicks.ClickListener {
            override fun perform() {
                invokeCallbackSafe {
                    postStart()
                    // This is saved before postState because the Idle and Reset branches read the
                    // delay back through TimerStore.getTimerSeconds.
                    TimerStore.setTimerSeconds(selectedTime!!)
                    postState()
                }
            }
        })
    }

    /**
     * Builds the event from TimerStore's saved state plus the current text labels, check boxes and
     * selectedStyle. Idle and Reset start with the saved delay, Running starts again from the
     * state's own seconds, and Paused resumes from its seconds. A state not listed here posts
     * nothing.
     */
    private fun postState() {
        when (val state = TimerStore.getTimerState()) {
            is TimerState.Idle -> EventBus.getDefault().post(
                TimerState.Start(
                    TimerStore.getTimerSeconds(),
                    (getView(R.id.tv_people) as TextView).text.toString(),
                    (getView(R.id.tv_number) as TextView).text.toString(),
                    (getView(R.id.cb_ring) as CheckBox).isChecked,
                    (getView(R.id.cb_shock) as CheckBox).isChecked,
                    selectedStyle!!
                )
            )

            is TimerState.Running -> EventBus.getDefault().post(
                TimerState.Start(
                    state.seconds,
                    (getView(R.id.tv_people) as TextView).text.toString(),
                    (getView(R.id.tv_number) as TextView).text.toString(),
                    (getView(R.id.cb_ring) as CheckBox).isChecked,
                    (getView(R.id.cb_shock) as CheckBox).isChecked,
                    selectedStyle!!
                )
            )

            is TimerState.Paused -> EventBus.getDefault().post(
                TimerState.Resume(
                    state.seconds,
                    (getView(R.id.tv_people) as TextView).text.toString(),
                    (getView(R.id.tv_number) as TextView).text.toString(),
                    (getView(R.id.cb_ring) as CheckBox).isChecked,
                    (getView(R.id.cb_shock) as CheckBox).isChecked,
                    selectedStyle!!
                )
            )

            is TimerState.Reset -> EventBus.getDefault().post(
                TimerState.Start(
                    TimerStore.getTimerSeconds(),
                    (getView(R.id.tv_people) as TextView).text.toString(),
                    (getView(R.id.tv_number) as TextView).text.toString(),
                    (getView(R.id.cb_ring) as CheckBox).isChecked,
                    (getView(R.id.cb_shock) as CheckBox).isChecked,
                    selectedStyle!!
                )
            )

        }
    }

    fun postStart() {
        // Every Idle subscriber receives this event, including this activity's empty handler; the
        // notification with id 9999 is also cancelled through TimerStore.
        EventBus.getDefault().post(TimerState.Idle)
        TimerStore.cancelNotification(9999)
    }

    /**
     * 返回
     *
     * @param view
     */
    fun onBackClicked(view: View?) {
        finish()
    }

    /**
     * 震动
     *
     * @param buttonView
     * @param isChecked
     */
    fun onShockChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        // The box's state is not kept here; postState reads isChecked directly from cb_shock when
        // it builds the event.
        invokeCallbackSafe { }
    }

    /**
     * 铃声
     *
     * @param buttonView
     * @param isChecked
     */
    fun onRingChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        // As with shock, postState reads cb_ring's isChecked when it builds the event.
        invokeCallbackSafe { }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 102 carries selectTime and 103 carries selectStyle; any other code leaves
        // both fields and labels unchanged. A missing extra gives 0, and a returned 30 shows
        // "30s后".
        if (requestCode == 101) {
            when (resultCode) {
                102 -> {
                    selectedTime = data?.getIntExtra("selectTime", 0)
                    (getView(R.id.tv_time) as TextView).text = "${selectedTime}s后"
                }
                103 -> {
                    selectedStyle = data?.getIntExtra("selectStyle", 0)
                    (getView(R.id.tv_style) as TextView).text = "来电样式${selectedStyle}"
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here ends the subscription that initData began.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: TimerState.Idle) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: TimerState.Paused) {
    }

    /**
     * A Finished event is answered by broadcasting Reset to all subscribers on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: TimerState.Finished) {
        EventBus.getDefault().post(TimerState.Reset)
    }

    /**
     * Views keyed by id. Only views that were found are stored, so an id that is not found is
     * searched for again on each call.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Returns the cached view or looks it up with findViewById; callers cast the result to the
     * widget type they expect.
     */
    fun getView(id: Int): View? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // This runs the container preparation only on the first resume after initData sets the
        // flag.
        if (PrefUtils.getBoolean("isFirst3")) {
            PrefUtils.put("isFirst3", false)
            prepareViewGroup(getView(R.id.fl_a_container) as FrameLayout)
        }
    }



}
