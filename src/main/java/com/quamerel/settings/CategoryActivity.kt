/*
 * Shows a three-column grid of categories, six built-in entries followed by those loaded from
 * ScheduleStore, and returns the chosen index and name to the caller as "categoryId" and
 * "categoryString". The selection lives in companion fields seeded by start, so taps only update
 * those fields and the highlight until the confirm button builds the result. Tapping position 0
 * opens CategoryInputDialog, and the new category is saved to ScheduleStore and appended to the
 * grid. Long-pressing a user category opens CategoryEditDialog; afterwards the list is rebuilt
 * from the store and the edited item is posted on the EventBus.
 */
package com.quamerel.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.schedule.CategoryEditDialog
import app.schedule.CategoryInputDialog
import app.schedule.ScheduleStore
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup
import app.util2.StatusBarUtils
import app.util2.ViewClicks
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R
import org.greenrobot.eventbus.EventBus

class CategoryActivity : BaseActivity() {

    private val adapter: IconSelectAdapter = IconSelectAdapter()
    /**
     * The adapter's backing list, in which positions match list indices. Built-in entries occupy
     * 0–5 and stored categories start at 6.
     */
    private val categories: MutableList<TimerItem> = ArrayList()
    private var addDialog: CategoryInputDialog? = null
    private var editDialog: CategoryEditDialog? = null

    companion object {
        /**
         * The grid position also serves as the selected id. Built-in items and newly added ones
         * get an id equal to their position, and -1 marks no selection until start supplies one.
         */
        private var selectedIndex: Int = -1
        private var selectedName = ""
        fun start(activity: Activity, requestCode: Int, index: Int, name: String) {
            selectedIndex = index
            selectedName = name
            activity.startActivityForResult(Intent(activity, CategoryActivity::class.java), requestCode)
        }
    }

    override fun initViews() {
        // Position 0 is the add entry rather than a selectable category; the click handler treats
        // it separately.
        categories.add(TimerItem(0, R.drawable.ic_edit, "自定义"))
        categories.add(TimerItem(1, R.drawable.ic_life, "生活"))
        categories.add(TimerItem(2, R.drawable.ic_birthday, "生日"))
        categories.add(TimerItem(3, R.drawable.ic_work, "工作"))
        categories.add(TimerItem(4, R.drawable.ic_study, "学习"))
        categories.add(TimerItem(5, R.drawable.ic_fun, "娱乐"))
        categories.addAll(ScheduleStore.getCategoryList())
        adapter.setList(categories)
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.padViewForStatusBar(this, findViewById(R.id.rl_category_top))
        StatusBarUtils.setLightStatusBar(this, true)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }

        ViewClicks.onClickDebounced(findViewById(R.id.tv_right_title), object : ViewClicks.ClickListener {
            override fun perform() {
                invokeCallbackSafe(this@CategoryActivity) {
                    val intent = Intent()
                    // The result carries the companion values, so confirming without a tap returns
                    // exactly what start passed in.
                    intent.putExtra("categoryId", selectedIndex)
                    intent.putExtra("categoryString", selectedName)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })

        findViewById<RecyclerView>(R.id.category_setting_recycler).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.category_setting_recycler).adapter = adapter
        adapter.setSelectedId(selectedIndex)
        adapter.setOnItemClickListener { adapter, _, position ->
            if (position == 0) {
                // The limit counts the built-ins. At 20 entries one more can be added, but at 21
                // (six built-ins plus 15 custom) the toast appears instead, so at most 15 custom
                // categories fit.
                if (categories.size > 20) {
                    Toast.makeText(this, "自定义已达上限", Toast.LENGTH_SHORT).show()
                } else {
                    addDialog = CategoryInputDialog(this)
                    addDialog?.setListener(object : CategoryInputDialog.CategoryListener {
                        override fun onConfirm(inputCategory: String) {
                            // The new id is the current list size. With only the six built-ins
                            // present, the first added category gets 6, matching its position
                            // after the append.
                            val item = TimerItem(categories.size, R.drawable.ic_edit, inputCategory)
                            /* Input category confirmed */
                            ScheduleStore.saveCategory(item)
                            categories.add(item)
                            this@CategoryActivity.adapter.setList(categories)
                        }
                    })
                    addDialog?.show()
                    // Redraws the add cell at once, while the list itself only grows when the
                    // dialog is confirmed.
                    adapter.notifyItemChanged(0)
                }
            } else {
                // Selecting changes only the companion fields and the highlight; nothing is
                // returned until the confirm button.
                selectedIndex = position
                selectedName = (adapter.data[position] as TimerItem).data
                this@CategoryActivity.adapter.setSelectedId(selectedIndex)
                adapter.notifyDataSetChanged()
            }

        }
        adapter.setOnItemLongClickListener { adapter, _, position ->
            // Only user-defined categories after the six built-in ones can be edited
            if (position > 5) {
                editDialog = CategoryEditDialog(this, adapter.data[position] as TimerItem?)
                editDialog?.setListener(object : CategoryEditDialog.CategorySavedListener {
                    override fun onSaved(item: TimerItem) {
                        /* Category saved */
                        ScheduleStore.updateCategory(item)
                        // The list is rebuilt from scratch, so the edited values come from
                        // ScheduleStore rather than from the old in-memory item.
                        categories.clear()
                        categories.add(TimerItem(0, R.drawable.ic_edit, "自定义"))
                        categories.add(TimerItem(1, R.drawable.ic_life, "生活"))
                        categories.add(TimerItem(2, R.drawable.ic_birthday, "生日"))
                        categories.add(TimerItem(3, R.drawable.ic_work, "工作"))
                        categories.add(TimerItem(4, R.drawable.ic_study, "学习"))
                        categories.add(TimerItem(5, R.drawable.ic_fun, "娱乐"))
                        categories.addAll(ScheduleStore.getCategoryList())
                        // Selection moves to the long-pressed item. Its name is read from the
                        // adapter's data before setList hands the rebuilt list over.
                        selectedIndex = position
                        selectedName = (adapter.data[position] as TimerItem).data
                        this@CategoryActivity.adapter.setSelectedId(selectedIndex)
                        this@CategoryActivity.adapter.setList(categories)
                        // Any EventBus subscriber receives the edited TimerItem.
                        EventBus.getDefault().post(item)
                    }
                })
                editDialog?.show()
            }
            // Returning false reports the long press as not consumed.
            false
        }

        val frameLayout = findViewById<FrameLayout>(R.id.category_setting_ad_frame)
        prepareViewGroup(this, frameLayout)
    }

    override fun getLayoutId() = R.layout.activity_category_setting
}
