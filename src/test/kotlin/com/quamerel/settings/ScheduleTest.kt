/*
 * Drives the schedule book end to end under Robolectric: the list on ScheduleListActivity,
 * creating and editing in AddScheduleActivity's form fragment, the reminder and category screens,
 * the details screen, and the alarms set through AlarmManager. Activities start through AppTest's
 * launch, which is overridden here to idle the main looper for 50 ms after each start. next and
 * forResult follow the intents a screen started; forResult hands results back with receiveResult,
 * because Robolectric does not pass them between activities by itself. seed writes schedules
 * straight into ScheduleStore and registers their ids with AlarmScheduler, so a test can start
 * from stored data without filling in the form.
 */
package com.quamerel.settings

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.schedule.AlarmScheduler
import app.schedule.ScheduleBean
import app.schedule.ScheduleReminderDialog
import app.schedule.ScheduleStore
import com.shawnlin.numberpicker.NumberPicker
import com.zj.clear.speedrun.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest
import java.time.Duration
import java.util.Calendar

/**
 * The schedule book: list, create/edit, details and reminders, from ScheduleListActivity
 * through the app's own screens, store and AlarmManager.
 */
@RunWith(RobolectricTestRunner::class)
class ScheduleTest : AppTest() {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Read again on each use: the alarms the shadow AlarmManager currently holds, each with its
     * trigger time and PendingIntent.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /**
     * Each launch also idles, so work the activity posts while starting has run before the test
     * reads its views.
     */
    override fun <T : Activity> launch(cls: Class<T>, intent: Intent?): T = super.launch(cls, intent).also { idle() }

    /**
     * 50 ms of looper time per call: enough for posted UI work, and far short of the 10-minute
     * reminder delay checked later.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * AppTest's settle runs this same 50 ms idle.
     */
    override fun settle() = idle()

    /** Launches the activity that [from] started last. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Takes a start queued by from and fails if it targets another class. The same intent is
        // then used to launch, so the new activity sees the extras it was started with.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return launch(cls, intent)
    }

    /** Runs [steps] in the screen [from] started for a result, then hands the result back. */
    private fun <T : Activity> forResult(from: Activity, cls: Class<T>, steps: (T) -> Unit) {
        // The request keeps the intent given to startActivityForResult. Launching the child from
        // it gives the child the caller's extras.
        val request = shadowOf(from).nextStartedActivityForResult
        val child = launch(cls, request.intent)
        steps(child)
        // The child must finish itself within steps. Its result code and intent are then passed to
        // the caller's onActivityResult, which is how the form learns the choice.
        assertTrue(child.isFinishing)
        shadowOf(from).receiveResult(request.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    /** Lays the list out and returns the row at [position]. */
    private fun row(list: RecyclerView, position: Int): View {
        // A RecyclerView that was never laid out has no size and binds no rows. Measuring it at
        // exactly 1080 by 20000 px and laying it out binds every row that fits, so
        // findViewHolderForAdapterPosition finds one. A row beyond that height gives null and
        // fails on !!.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Types into an EditText in the most recently shown dialog, such as the category name input.
     */
    private fun dialogText(id: Int, text: String) {
        ShadowDialog.getLatestDialog().findViewById<EditText>(id).setText(text)
    }

    private fun openList() = launch(ScheduleListActivity::class.java)

    /**
     * On the list, tv_right_title is the add button; the AddScheduleActivity it starts is then
     * launched through next.
     */
    private fun openAdd(list: ScheduleListActivity): AddScheduleActivity {
        click(list.findViewById(R.id.tv_right_title))
        return next(list, AddScheduleActivity::class.java)
    }

    /**
     * The form lives in the single AddScheduleFragment; single() fails if zero or two are present,
     * for example after a recreate.
     */
    private fun form(add: AddScheduleActivity): View = add.supportFragmentManager.fragments.filterIsInstance<AddScheduleFragment>().single().requireView()

    /**
     * Stores a schedule for 2030-01-day at hour:00 with one TimerConfig(2, 0) in its remindList,
     * then registers its id. An endHour of 0 means no end, so the end year, month and day stay 0
     * as well; endHour = 18 gives an end of 2030-01-day at 18:00.
     */
    private fun seed(id: Int, content: String, day: Int = 5, hour: Int = 9, repeat: Int = 0, endHour: Int = 0) = ScheduleBean(
        id = id, date = "2030年1月${day}日", content = content, beginYear = 2030, beginMonth = 1, beginDay = day,
        beginHour = hour, remindList = mutableListOf(TimerConfig(2, 0)), repeatSetting = repeat,
        endYear = if (endHour > 0) 2030 else 0, endMonth = if (endHour > 0) 1 else 0, endDay = if (endHour > 0) day else 0,
        endHour = endHour
    ).also { ScheduleStore.saveSchedule(it); AlarmScheduler.saveScheduleId(id) }

    /**
     * Reads the latest dialog's hour and minute wheels as [hour, minute]; for example, an 18:00
     * end gives [18, 0].
     */
    private fun pickerTime() = listOf(R.id.date_time_picker_hour, R.id.date_time_picker_minute)
        .map { ShadowDialog.getLatestDialog().findViewById<NumberPicker>(it).value }

    /**
     * Rows are nested: group picks a date row in rcv_schedule_list, and position picks a schedule
     * within that row's own rcv_schedule.
     */
    private fun openDetails(list: ScheduleListActivity, group: Int, position: Int): ScheduleDetailActivity {
        val day = row(list.findViewById(R.id.rcv_schedule_list), group)
        click(row(day.findViewById(R.id.rcv_schedule), position))
        return next(list, ScheduleDetailActivity::class.java)
    }

    @Test
    fun createdScheduleIsListedUnderItsDateAndRemindsOnTime() {
        val list = openList()
        // The list starts empty, so its empty-state view is visible.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.ll_schedule_empty).visibility)
        val add = openAdd(list)
        val form = form(add)
        form.findViewById<EditText>(R.id.add_schedule_edit).setText("GymAtTen")

        // Start: tomorrow 10:00, through the date-time picker.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        // Calendar months are 0-based, so m adds 1 to match what the picker and the list show; if
        // tomorrow falls in March, m is 3.
        val (y, m, d) = Triple(day[Calendar.YEAR], day[Calendar.MONTH] + 1, day[Calendar.DAY_OF_MONTH])
        click(form.findViewById(R.id.add_schedule_begin_time_date))
        val picker = ShadowDialog.getLatestDialog()
        // Sets each wheel directly and confirms, which gives a start of tomorrow at 10:00.
        mapOf(R.id.date_time_picker_year to y, R.id.date_time_picker_month to m, R.id.date_time_picker_day to d,
            R.id.date_time_picker_hour to 10, R.id.date_time_picker_minute to 0)
            .forEach { (id, value) -> picker.findViewById<NumberPicker>(id).value = value }
        click(picker.findViewById(R.id.date_time_picker_confirm))

        // Reminders: on time (the default) and a custom one 2 hours before.
        click(form.findViewById(R.id.add_schedule_remind))
        // state9 opens the custom reminder dialog. Choosing hours with a value of 2 adds a
        // reminder 2 hours before, alongside the default on-time one, so the remind label counts
        // 2.
        forResult(add, ReminderSettingActivity::class.java) {
            click(it.findViewById(R.id.reminder_setting_state9))
            click(ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.custom_date_hour))
            ShadowDialog.getLatestDialog().findViewById<NumberPicker>(R.id.np_date_number).value = 2
            click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_date_confirm))
            click(it.findViewById(R.id.tv_right_title))
        }
        assertEquals("2次", form.findViewById<TextView>(R.id.add_schedule_remind).text.toString())

        // Category: add "Gym", rename it "Sport" (long press), confirm.
        click(form.findViewById(R.id.add_schedule_type))
        // Position 0 in the category grid opens the add-category dialog. The new category is then
        // long-pressed at position 6 and renamed, and the saved schedule keeps categoryId 6 with
        // the new name.
        forResult(add, CategoryActivity::class.java) {
            val grid = it.findViewById<RecyclerView>(R.id.category_setting_recycler)
            click(row(grid, 0))
            dialogText(R.id.custom_category_input_nickname, "Gym")
            click(ShadowDialog.getLatestDialog().findViewById(R.id.custom_category_input_submit))
            row(grid, 6).performLongClick()
            dialogText(R.id.custom_category_input_nickname, "Sport")
            click(ShadowDialog.getLatestDialog().findViewById(R.id.custom_category_input_submit))
            click(it.findViewById(R.id.tv_right_title))
        }
        assertEquals("Sport", form.findViewById<TextView>(R.id.add_schedule_type).text.toString())

        // Saving finishes the form. The first controller, the list, is paused and resumed, so the
        // new entry shows as it would when returning to the list.
        click(add.findViewById(R.id.tv_right_title))
        assertTrue(add.isFinishing)
        controllers.first().pause().resume()
        idle()

        // Listed under its date.
        val group = row(list.findViewById(R.id.rcv_schedule_list), 0)
        assertEquals("${y}年${m}月${d}日", group.findViewById<TextView>(R.id.tv_schedule_date).text.toString())
        val item = row(group.findViewById(R.id.rcv_schedule), 0)
        assertEquals("GymAtTen", item.findViewById<TextView>(R.id.tv_schedule_content).text.toString())
        val saved = ScheduleStore.getScheduleList().single()
        assertEquals(6 to "Sport", saved.categoryId to saved.categoryString)

        // Armed for 10:00 and 8:00 tomorrow.
        val start = Calendar.getInstance().apply { set(y, m - 1, d, 10, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        assertEquals(setOf(start, start - 2 * 3600_000L), alarms.map { it.triggerAtTime }.toSet())

        // Firing it shows the reminder on the list; "10 minutes later" arms it again.
        alarms.first { it.triggerAtTime == start }.operation!!.send()
        idle()
        val reminder = ShadowDialog.getLatestDialog()
        assertTrue(reminder is ScheduleReminderDialog && reminder.isShowing)
        assertEquals("GymAtTen", reminder.findViewById<TextView>(R.id.dialog_schedule_remind_message).text.toString())
        // The snooze's trigger time is taken during the click, so it is checked against a range:
        // 600 000 ms after clock readings taken just before and just after the click.
        val before = System.currentTimeMillis()
        click(reminder.findViewById(R.id.dialog_schedule_remind_ten_late))
        val after = System.currentTimeMillis()
        assertTrue(alarms.any { it.triggerAtTime in before + 600_000..after + 600_000 })
        assertFalse(reminder.isShowing)
    }

    @Test
    fun editingKeepsTheIdAndANewScheduleTakesAFreeOne() {
        // Schedule 3 runs from 0:00 to 18:00 on day 5, and schedule 4 is at 9:00 on day 6, so
        // schedule 3 is in the first group.
        seed(3, "older", hour = 0, endHour = 18)
        seed(4, "newer", day = 6)
        val list = openList()
        // An end on the hour is shown, in the list and in the details.
        val row = row(row(list.findViewById(R.id.rcv_schedule_list), 0).findViewById(R.id.rcv_schedule), 0)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tv_schedule_end_time).visibility)
        // Group 0, row 0 opens schedule 3, whose time text ends with its 18:00 end.
        val details = openDetails(list, 0, 0)
        assertEquals("older", details.findViewById<TextView>(R.id.schedule_details_name).text.toString())
        assertTrue(details.findViewById<TextView>(R.id.schedule_details_time).text.endsWith("18:00结束"))
        // Recreated after the process was killed, without the handed-over schedule.
        ScheduleDetailActivity::class.java.getDeclaredField("schedule").apply { isAccessible = true }.set(null, null)
        // The static schedule field is nulled by reflection, so the relaunched details screen must
        // rebuild from its intent alone and still show schedule 3.
        assertEquals("older", launch(ScheduleDetailActivity::class.java, details.intent)
            .findViewById<TextView>(R.id.schedule_details_name).text.toString())
        // The edit button starts AddScheduleActivity for this schedule.
        click(details.findViewById(R.id.schedule_details_tv_right_title))
        next(details, AddScheduleActivity::class.java)
        // Recreated (rotation): still the handed-over schedule.
        val edit = controllers.last().recreate().get() as AddScheduleActivity
        idle()
        // form(edit) is looked up again on each use, because recreation replaced the fragment.
        assertEquals("older", form(edit).findViewById<EditText>(R.id.add_schedule_edit).text.toString())
        // A stored 0:00 start and 18:00 end open as stored; an end not after the start is refused
        // and the picker stays open for a correction.
        click(form(edit).findViewById(R.id.add_schedule_begin_time_date))
        // The begin picker opens at the stored 0:00, and the end picker at the stored 18:00.
        assertEquals(listOf(0, 0), pickerTime())
        click(form(edit).findViewById(R.id.add_schedule_end_time_date))
        assertEquals(listOf(18, 0), pickerTime())
        val end = ShadowDialog.getLatestDialog()
        // An end of 0:00 on the same day equals the start rather than coming after it, so
        // confirming is refused and the dialog stays open.
        end.findViewById<NumberPicker>(R.id.date_time_picker_hour).value = 0
        click(end.findViewById(R.id.date_time_picker_confirm))
        assertTrue(end.isShowing)
        form(edit).findViewById<EditText>(R.id.add_schedule_edit).setText("edited")
        // Saving the edit keeps id 3 and overwrites its content.
        click(edit.findViewById(R.id.tv_right_title))
        assertEquals("edited", ScheduleStore.getScheduleById(3)!!.content)

        // With ids 3 and 4 stored, the new schedule gets id 5, so neither stored schedule is
        // overwritten.
        val add = openAdd(list)
        form(add).findViewById<EditText>(R.id.add_schedule_edit).setText("brandNew")
        click(add.findViewById(R.id.tv_right_title))
        assertEquals(listOf(3 to "edited", 4 to "newer", 5 to "brandNew"),
            ScheduleStore.getScheduleList().map { it.id to it.content }.sortedBy { it.first })
    }

    @Test
    fun cancellingTheOnlyCustomReminderLeavesNoReminder() {
        val add = openAdd(openList())
        click(form(add).findViewById(R.id.add_schedule_remind))
        forResult(add, ReminderSettingActivity::class.java) {
            // After tapping state2 and then state9, cancelling the custom dialog must leave the
            // remind label at its no-reminder text.
            click(it.findViewById(R.id.reminder_setting_state2))
            click(it.findViewById(R.id.reminder_setting_state9))
            click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_date_cancel))
            click(it.findViewById(R.id.tv_right_title))
        }
        assertEquals("不提醒", form(add).findViewById<TextView>(R.id.add_schedule_remind).text.toString())
    }

    @Test
    fun doneAndDeleteWork() {
        // Schedule 1 is a one-off on day 5. Schedule 2 repeats (repeat = 1) on day 6, so it is in
        // group 1.
        seed(1, "once")
        seed(2, "daily", day = 6, repeat = 1)
        val list = openList()

        var details = openDetails(list, 0, 0)
        // On a one-off schedule, the switch marks it done at once and selects the switch icon.
        click(details.findViewById(R.id.schedule_details_tip_switch))
        assertTrue(ScheduleStore.getScheduleById(1)!!.isDone)
        assertTrue(details.findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected)
        // A done schedule gets no reminder.
        val dialogs = ShadowDialog.getShownDialogs().size
        app.sendBroadcast(Intent(app, ScheduleAlarmReceiver::class.java).putExtra("schedule_id", 1))
        idle()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        // A repeating schedule asks first.
        details = openDetails(list, 1, 0)
        // On a repeating schedule the first tap only opens a confirm dialog; isDone changes only
        // after schedule_repeat_submit.
        click(details.findViewById(R.id.schedule_details_tip_switch))
        assertFalse(ScheduleStore.getScheduleById(2)!!.isDone)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.schedule_repeat_submit))
        assertTrue(ScheduleStore.getScheduleById(2)!!.isDone)

        // Group 0 is still schedule 1. Delete asks for confirmation, then removes the schedule
        // from the store and closes the details screen.
        details = openDetails(list, 0, 0)
        click(details.findViewById(R.id.schedule_details_delete))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.schedule_delete_submit))
        assertNull(ScheduleStore.getScheduleById(1))
        assertTrue(details.isFinishing)
    }

    @Test
    fun emptyContentIsRefusedAndCancelAsksFirst() {
        val add = openAdd(openList())
        // Saving with no content shows a toast, keeps the form open and stores nothing.
        click(add.findViewById(R.id.tv_right_title))
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
        assertTrue(ScheduleStore.getScheduleList().isEmpty())

        // Back does not close the form at once. It opens a confirm dialog, and only
        // dialog_action_confirm finishes the activity.
        add.onBackPressed()
        idle()
        assertFalse(add.isFinishing)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action_confirm))
        assertTrue(add.isFinishing)
    }

    @Test
    fun manyEqualDatesAndTimesSortWithoutBreakingTheComparatorContract() {
        // 48 schedules over three dates, 32 on the first, with repeated times: a comparator that
        // never answers 0 makes TimSort throw on exactly these orders.
        for (i in 0 until 48) {
            // Even i gives day 5; odd multiples of 3 give day 7; other odd i with i % 4 == 1 give
            // day 6; the rest give day 5. That puts 24 even i plus 8 odd ones (7, 11, 19, ...) on
            // day 5, which is 32, and 8 each on days 6 and 7.
            val day = if (i % 2 == 0) 5 else if (i % 3 == 0) 7 else if (i % 4 == 1) 6 else 5
            // The hour is 10 for multiples of 3, otherwise 8 for even i and 9 for odd i; ids are i
            // + 1. For example, i = 0 is day 5 at 10:00 and i = 1 is day 6 at 9:00.
            seed(i + 1, "s$i", day = day, hour = 8 + if (i % 3 == 0) 2 else i % 2)
        }
        val list = openList()
        val days = list.findViewById<RecyclerView>(R.id.rcv_schedule_list)
        // Called only to lay the list out; the returned row is not used.
        row(days, 0)
        // DateGroupAdapter.data holds one group per date in date order. The 32 schedules on day 5
        // must come out with their begin hours ascending.
        val groups = (days.adapter as DateGroupAdapter).data
        assertEquals(listOf("2030年1月5日", "2030年1月6日", "2030年1月7日"), groups.map { it.date })
        val hours = groups[0].schedules.map { it.beginHour }
        assertEquals(32, hours.size)
        assertEquals(hours.sorted(), hours)
    }
}
