/*
 * Lets the user choose when to be reminded of a schedule item through nine check boxes, then hands
 * the chosen set back to the launching activity. start stores the caller's list in a shared
 * companion field and launches the screen for a result. initViews checks the boxes that match that
 * list, and initData wires the listeners that keep box 1 apart from boxes 2 to 9. On confirm,
 * buildReminderList refills the same list from the box states and returns it. Box 9 opens a
 * duration picker whose confirmed values go into its config, and back or cancel go through a
 * confirm dialog instead of closing.
 */
package com.quamerel.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R

import app.schedule.ActionDialog
import app.schedule.DurationPickerDialog
import app.util.prepareViewGroup
import app.util2.StatusBarUtils
import app.util2.ViewClicks

import java.io.Serializable

class ReminderSettingActivity : BaseActivity() {
    /**
     * Maps a view id to the view found for it, filled lazily by findViewCached; only successful
     * lookups are stored.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    private var durationDialog: DurationPickerDialog? = null
    private var exitDialog: ActionDialog? = null
    /**
     * Together with customType these seed the duration picker and become the type-9 config; they
     * keep their defaults of 1 unless initViews finds an incoming type-9 entry or the picker is
     * confirmed.
     */
    private var customData = 1
    private var customType = 1
    companion object Launcher {
        /**
         * Shared by every instance, so start must run before the screen is created for initViews
         * to see the caller's list. buildReminderList later clears and refills this same object,
         * so the caller's list is changed in place as well as returned.
         */
        private var reminderList: MutableList<TimerConfig>? = null

        fun start(activity: Activity, requestCode: Int, inputReminderList: MutableList<TimerConfig>?) {
            reminderList = inputReminderList
            activity.startActivityForResult(Intent(activity, ReminderSettingActivity::class.java), requestCode)
        }
    }

    /**
     * super is not called, so the back key never closes the screen directly; only the dialog's
     * confirm does.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_reminder_setting
    }

    override fun initViews() {
        // Each entry's type from 1 to 9 checks the matching box, and any other type is ignored.
        // Several entries check several boxes, and a type-9 entry also restores the picker values.
        // A null or empty list falls to the else branch and checks box 1.
        if (reminderList != null && reminderList!!.size > 0) {
            for (i in reminderList!!.indices) {
                if (reminderList!![i].type == 1) {
                    findViewCached<CheckBox>(R.id.reminder_setting_state1)!!.isChecked = true
                } else if (reminderList!![i].type == 2) {
                    findViewCached<CheckBox>(R.id.reminder_setting_state2)!!.isChecked = true
                } else if (reminderList!![i].type == 3) {
                    findViewCached<CheckBox>(R.id.reminder_setting_state3)!!.isChecked = true
                } else if (reminderList!![i].type == 4) {
                    findViewCached<CheckBox>(R.id.reminder_setting_state4)!!.isChecked = true
                } else if (reminderList!![i].type == 5) {
                    findViewCached<CheckBox>(R.id.reminder_setting_state5)!!.isChecked = true
                } else if (reminderList!![i].type == 6) {
                    findViewCached<CheckBox>(R.id.reminder_setting_state6)!!.isChecked = true
                } else if (reminderList!![i].type == 7) {
                    findViewCached<CheckBox>(R.id.reminder_setting_state7)!!.isChecked = true
                } else if (reminderList!![i].type == 8) {
                    findViewCached<CheckBox>(R.id.reminder_setting_state8)!!.isChecked = true
                } else if (reminderList!![i].type == 9) {
                    findViewCached<CheckBox>(R.id.reminder_setting_state9)!!.isChecked = true
                    customData = reminderList!![i].data
                    customType = reminderList!![i].customType
                }
            }
        } else {
            findViewCached<CheckBox>(R.id.reminder_setting_state1)!!.isChecked = true
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.padViewForStatusBar(this, findViewCached<RelativeLayout>(R.id.rl_reminder_top)!!)
        StatusBarUtils.setLightStatusBar(this, true)
        val tv: TextView? = findViewCached(R.id.reminder_setting_tip)
        // The app name is read from resources and inserted twice into the tip text.
        tv!!.text =
            "提示：只有当您开启了" + resources.getString(R.string.app_name) + "的系统通知，并且将" + resources.getString(R.string.app_name) + "加入了360手机助手、手机管家等管理软件的通知白名单，您才能收到日程提醒"
        findViewCached<TextView>(R.id.tv_cancel)!!.setOnClickListener {
            showExitDialog()
        }
        findViewCached<TextView>(R.id.tv_right_title)!!.let {
            // Repeated taps are debounced. If the built list is null or empty, setResult is never
            // called, so the caller gets the default canceled result with no extra.
            ViewClicks.onClickDebounced(it, object : ViewClicks.ClickListener {
                override fun perform() {
                    buildReminderList()
                    if (reminderList != null && reminderList!!.size > 0) {
                        val intent = Intent()
                        // The caller's list must implement Serializable, or this cast throws.
                        intent.putExtra("remindSettingList", reminderList as Serializable)
                        setResult(Activity.RESULT_OK, intent)
                    }
                    finish()
                }
            })
        }

        // This listener has no isPressed guard, so it also fires when box 1 is checked from code,
        // such as from checkDefaultIfEmpty or initViews. The unchecks it makes run the other
        // boxes' listeners, which stop at their isPressed guard, so they do not call back into
        // this one.
        findViewCached<CheckBox>(R.id.reminder_setting_state1)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewCached<CheckBox>(R.id.reminder_setting_state2)!!.isChecked = false
                findViewCached<CheckBox>(R.id.reminder_setting_state3)!!.isChecked = false
                findViewCached<CheckBox>(R.id.reminder_setting_state4)!!.isChecked = false
                findViewCached<CheckBox>(R.id.reminder_setting_state5)!!.isChecked = false
                findViewCached<CheckBox>(R.id.reminder_setting_state6)!!.isChecked = false
                findViewCached<CheckBox>(R.id.reminder_setting_state7)!!.isChecked = false
                findViewCached<CheckBox>(R.id.reminder_setting_state8)!!.isChecked = false
                findViewCached<CheckBox>(R.id.reminder_setting_state9)!!.isChecked = false
            }
        }

        findViewCached<CheckBox>(R.id.reminder_setting_state2)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!findViewCached<CheckBox>(R.id.reminder_setting_state2)!!.isPressed) return@setOnCheckedChangeListener
            if (isChecked) {
                findViewCached<CheckBox>(R.id.reminder_setting_state1)!!.isChecked = false
            } else {
                // Example: if only box 3 is checked and the user taps it off, every box from 2 to
                // 9 is now off, so box 1 is checked again.
                checkDefaultIfEmpty()
            }
        }
        findViewCached<CheckBox>(R.id.reminder_setting_state3)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!findViewCached<CheckBox>(R.id.reminder_setting_state3)!!.isPressed) return@setOnCheckedChangeListener
            if (isChecked) {
                findViewCached<CheckBox>(R.id.reminder_setting_state1)!!.isChecked = false
            } else {
                checkDefaultIfEmpty()
            }
        }
        findViewCached<CheckBox>(R.id.reminder_setting_state4)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!findViewCached<CheckBox>(R.id.reminder_setting_state4)!!.isPressed) return@setOnCheckedChangeListener
            if (isChecked) {
                findViewCached<CheckBox>(R.id.reminder_setting_state1)!!.isChecked = false
            } else {
                checkDefaultIfEmpty()
            }
        }
        findViewCached<CheckBox>(R.id.reminder_setting_state5)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!findViewCached<CheckBox>(R.id.reminder_setting_state5)!!.isPressed) return@setOnCheckedChangeListener
            if (isChecked) {
                findViewCached<CheckBox>(R.id.reminder_setting_state1)!!.isChecked = false
            } else {
                checkDefaultIfEmpty()
            }
        }
        findViewCached<CheckBox>(R.id.reminder_setting_state6)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!findViewCached<CheckBox>(R.id.reminder_setting_state6)!!.isPressed) return@setOnCheckedChangeListener
            if (isChecked) {
                findViewCached<CheckBox>(R.id.reminder_setting_state1)!!.isChecked = false
            } else {
                checkDefaultIfEmpty()
            }
        }
        findViewCached<CheckBox>(R.id.reminder_setting_state7)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!findViewCached<CheckBox>(R.id.reminder_setting_state7)!!.isPressed) return@setOnCheckedChangeListener
            if (isChecked) {
                findViewCached<CheckBox>(R.id.reminder_setting_state1)!!.isChecked = false
            } else {
                checkDefaultIfEmpty()
            }
        }
        findViewCached<CheckBox>(R.id.reminder_setting_state8)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!findViewCached<CheckBox>(R.id.reminder_setting_state8)!!.isPressed) return@setOnCheckedChangeListener
            if (isChecked) {
                findViewCached<CheckBox>(R.id.reminder_setting_state1)!!.isChecked = false
            } else {
                checkDefaultIfEmpty()
            }
        }
        findViewCached<CheckBox>(R.id.reminder_setting_state9)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!findViewCached<CheckBox>(R.id.reminder_setting_state9)!!.isPressed) return@setOnCheckedChangeListener
            if (isChecked) {
                findViewCached<CheckBox>(R.id.reminder_setting_state1)!!.isChecked = false
            } else {
                checkDefaultIfEmpty()
            }
        }
        // Custom reminder: open the picker, keep the box checked only if confirmed
        findViewCached<CheckBox>(R.id.reminder_setting_state9)!!.setOnClickListener {
            // The tap has already toggled the box, so this forces it back on for as long as the
            // picker is open, whatever state it started in.
            findViewCached<CheckBox>(R.id.reminder_setting_state9)!!.isChecked = true
            // The picker is seeded with the last confirmed or restored customType and customData.
            durationDialog = DurationPickerDialog(this@ReminderSettingActivity, customType, customData)
            durationDialog?.setListener(object : DurationPickerDialog.OnSelectedListener {
                override fun onConfirm(id: Int, data: Int) {
                    findViewCached<CheckBox>(R.id.reminder_setting_state9)!!.isChecked = true
                    // These values change only on confirm, and buildReminderList reads them for
                    // the type-9 entry.
                    customData = data
                    customType = id
                }

                override fun cancel() {
                    // Cancelling unchecks the box without a press, so box 1 is rechecked here when
                    // no other box is checked.
                    findViewCached<CheckBox>(R.id.reminder_setting_state9)!!.isChecked = false
                    checkDefaultIfEmpty()
                }
            })
            durationDialog?.show()
        }

        val rootLayout = findViewCached<FrameLayout>(R.id.reminder_setting_ad_frame)
        prepareViewGroup(rootLayout!!)
    }

    /**
     * Checks box 1 only when boxes 2 to 9 are all unchecked; box 1's own state is not read.
     * Checking it from here also runs box 1's listener.
     */
    private fun checkDefaultIfEmpty() {
        if (!findViewCached<CheckBox>(R.id.reminder_setting_state2)?.isChecked!! &&
            !findViewCached<CheckBox>(R.id.reminder_setting_state3)?.isChecked!! &&
            !findViewCached<CheckBox>(R.id.reminder_setting_state4)?.isChecked!! &&
            !findViewCached<CheckBox>(R.id.reminder_setting_state5)?.isChecked!! &&
            !findViewCached<CheckBox>(R.id.reminder_setting_state6)?.isChecked!! &&
            !findViewCached<CheckBox>(R.id.reminder_setting_state7)?.isChecked!! &&
            !findViewCached<CheckBox>(R.id.reminder_setting_state8)?.isChecked!! &&
            !findViewCached<CheckBox>(R.id.reminder_setting_state9)?.isChecked!!
        ) {
            findViewCached<CheckBox>(R.id.reminder_setting_state1)!!.isChecked = true
        }
    }

    private fun showExitDialog() {
        // A new dialog replaces any earlier one on every back press or cancel tap; the screen
        // closes only through onConfirm.
        ActionDialog(this).apply { exitDialog = this }.setListener(object : ActionDialog.ActionListener {
            override fun onConfirm() {
                finish()
            }
        })
        exitDialog?.show()
    }

    /**
     * If reminderList is null, every null-aware call below does nothing and no list is built.
     * Otherwise one TimerConfig is appended for each checked box, in box order 1 to 9.
     */
    private fun buildReminderList() {
        reminderList?.clear()
        //不提醒
        if (findViewCached<CheckBox>(R.id.reminder_setting_state1)?.isChecked!!) {
            reminderList?.add(TimerConfig(1, -1))
        }
        //日程开始时
        if (findViewCached<CheckBox>(R.id.reminder_setting_state2)?.isChecked!!) {
            reminderList?.add(TimerConfig(2, 0))
        }
        //5分钟前
        if (findViewCached<CheckBox>(R.id.reminder_setting_state3)?.isChecked!!) {
            reminderList?.add(TimerConfig(3, 5))
        }
        //10分钟前
        if (findViewCached<CheckBox>(R.id.reminder_setting_state4)?.isChecked!!) {
            reminderList?.add(TimerConfig(4, 10))
        }
        //30分钟前
        if (findViewCached<CheckBox>(R.id.reminder_setting_state5)?.isChecked!!) {
            reminderList?.add(TimerConfig(5, 30))
        }
        //1小时前
        if (findViewCached<CheckBox>(R.id.reminder_setting_state6)?.isChecked!!) {
            reminderList?.add(TimerConfig(6, 60))
        }
        //1天前
        if (findViewCached<CheckBox>(R.id.reminder_setting_state7)?.isChecked!!) {
            // Per the comments above, the second value is in minutes: 24 * 60 * 1 is 1440 for one
            // day, and 24 * 60 * 3 below is 4320 for three days.
            reminderList?.add(TimerConfig(7, 24 * 60 * 1))
        }
        //3天前
        if (findViewCached<CheckBox>(R.id.reminder_setting_state8)?.isChecked!!) {
            reminderList?.add(TimerConfig(8, 24 * 60 * 3))
        }
        //自定义
        if (findViewCached<CheckBox>(R.id.reminder_setting_state9)?.isChecked!!) {
            // Only the custom entry passes a third argument, the picker's confirmed id, with its
            // data as the second value.
            reminderList?.add(TimerConfig(9, customData, customType))
        }
    }

    // Looks a view up by id once and caches it
    fun <T : View?> Activity.findViewCached(id: Int): T? {
        // The first lookup for an id goes to the receiver's findViewById, and a hit is cached. A
        // miss is not cached, so a missing id is looked up again on every call. The cast to T is
        // unchecked, so asking for the wrong type fails only where the result is used.
        var cached = viewCache[id]
        if (cached != null) return cached as T?
        cached = this.findViewById(id)
        return if (cached == null) {
            null
        } else {
            viewCache[id] = cached
            cached as T?
        }
    }
}
