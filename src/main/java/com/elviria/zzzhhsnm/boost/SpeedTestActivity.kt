/*
 * Shows a grid of speed-test tiles for one of three categories, chosen by the "type" intent extra;
 * each category has its own fixed list of names. initData reads the extra, sets the matching
 * title, pads the header and wires the close button. initViews builds the adapter and the name
 * list from type, so the grid matches the title only if initData has already set type. Tapping a
 * tile marks it selected and shows a speed string from buildSpeedText, made from a random base
 * times a multiplier that depends on the category and the tile position.
 */
package com.elviria.zzzhhsnm.boost

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.util.prepareViewGroup
import app.util.getInstalledApps
import app.util.invokeCallbackSafe
import app.util.randomInt

import com.main.adapter.NetworkItemAdapter
import com.elviria.zzzhhsnm.base.BaseActivity
import com.model.bean.NetworkItem
import com.zj.clear.speedrun.R

import app.util2.ViewClicks
import app.util2.PrefUtils
import app.util2.StatusBarUtils

class SpeedTestActivity : BaseActivity() {
    /**
     * Category selector: 1, 2 and 3 each pick a name list, a title and a set of multipliers. Any
     * other value leaves the list empty, keeps the layout's title and makes buildSpeedText return
     * "0.00". Only this class can assign it.
     */
    var type = 1
        private set
    /**
     * Backing list for the grid; the click listener indexes it by adapter position, so positions
     * must line up with the list passed to setList.
     */
    private val speedItems = mutableListOf<NetworkItem>()
    private var adapter: NetworkItemAdapter? = null
    private val viewCache = mutableMapOf<Int, View>()

    override fun getLayoutId(): Int = R.layout.activity_speed_test

    override fun initViews() {
        adapter = NetworkItemAdapter(this, getInstalledApps(), type)
        findCachedViewById<RecyclerView>(R.id.recycle).apply {
            // Three tiles per row.
            layoutManager = GridLayoutManager(this@SpeedTestActivity, 3)
            this.adapter = this@SpeedTestActivity.adapter
            // With no item animator, notifyItemChanged redraws the tile without the default change
            // animation.
            itemAnimator = null
        }
        // Each tap sets the item's isSelect flag and a fresh speed, then refreshes only that
        // position; tapping the same tile again draws a new random value.
        adapter?.listener = { position: Int, item: NetworkItem ->
            invokeCallbackSafe(this) { }
            speedItems[position].isSelect = true
            speedItems[position].speed = buildSpeedText(position)
            adapter?.notifyItemChanged(position)
        }
        // Category 1 appends 12 names, category 2 appends 13 and category 3 appends 12 to
        // speedItems.
        when (type) {
            1 -> {
                speedItems.add(NetworkItem("拼多多"))
                speedItems.add(NetworkItem("淘宝"))
                speedItems.add(NetworkItem("京东"))
                speedItems.add(NetworkItem("淘特"))
                speedItems.add(NetworkItem("山姆会员"))
                speedItems.add(NetworkItem("苏宁易购"))
                speedItems.add(NetworkItem("省钱快报"))
                speedItems.add(NetworkItem("返利网"))
                speedItems.add(NetworkItem("盒马"))
                speedItems.add(NetworkItem("永辉生活"))
                speedItems.add(NetworkItem("叮咚买菜"))
                speedItems.add(NetworkItem("微店"))
            }

            2 -> {
                speedItems.add(NetworkItem("抖音"))
                speedItems.add(NetworkItem("快手"))
                speedItems.add(NetworkItem("好看视频"))
                speedItems.add(NetworkItem("人人视频"))
                speedItems.add(NetworkItem("迅雷"))
                speedItems.add(NetworkItem("乐视视频"))
                speedItems.add(NetworkItem("西瓜视频"))
                speedItems.add(NetworkItem("优酷视频"))
                speedItems.add(NetworkItem("腾讯视频"))
                speedItems.add(NetworkItem("咪咕视频"))
                speedItems.add(NetworkItem("爱奇艺"))
                speedItems.add(NetworkItem("搜狐视频"))
                speedItems.add(NetworkItem("好剧影视大全"))
            }

            3 -> {
                speedItems.add(NetworkItem("开心消消乐"))
                speedItems.add(NetworkItem("三国志"))
                speedItems.add(NetworkItem("捕鱼大作战"))
                speedItems.add(NetworkItem("地铁跑酷"))
                speedItems.add(NetworkItem("欢乐真人麻将"))
                speedItems.add(NetworkItem("欢乐斗地主"))
                speedItems.add(NetworkItem("双扣全集"))
                speedItems.add(NetworkItem("俄罗斯方块"))
                speedItems.add(NetworkItem("贪吃蛇大作战"))
                speedItems.add(NetworkItem("华容道"))
                speedItems.add(NetworkItem("纸牌游戏"))
                speedItems.add(NetworkItem("拳皇"))
            }
        }
        adapter?.setList(speedItems)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Both flags are set to true each time this screen's initData runs.
        PrefUtils.put("isFirst", true)
        PrefUtils.put("isFirst2", true)
        StatusBarUtils.padViewForStatusBar(this, findCachedViewById<RelativeLayout>(R.id.rl_waste))
        StatusBarUtils.setLightStatusBar(this, false)
        // Falls back to 1 when the extra is missing; initViews reads type, so its list and speeds
        // follow this value only if it has already been assigned.
        type = intent.getIntExtra("type", 1)
        when (type) {
            1 -> {
                findCachedViewById<TextView>(R.id.tv_title).text = "购物测速"
            }

            2 -> {
                findCachedViewById<TextView>(R.id.tv_title).text = "视频测速"
            }

            3 -> {
                findCachedViewById<TextView>(R.id.tv_title).text = "游戏测速"
            }
        }
        ViewClicks.onClickDebounced(
            findCachedViewById<ImageView>(R.id.im_finish),
            block = {
                onBackPressed()
            }
        )
        prepareViewGroup(findCachedViewById<FrameLayout>(R.id.fl_g_a))
    }

    fun buildSpeedText(position: Int): String {
        // The base comes from randomInt(50, 80), and each result is a Double turned straight into
        // text, so its decimal digits are not fixed at two. For example, a base of 60 in category
        // 2 at position 5 reaches the else branch and gives 60 * 2 = "120.0".
        val randomSpeed = randomInt(50, 80)
        return when (type) {
            1 -> {
                // Category 1 scales the first three tiles by 1.2, the next three by 1.5 and the
                // remaining six by 1.8.
                when (position) {
                    in 0..2 -> {
                        (randomSpeed * 1.2).toString()
                    }

                    in 3..5 -> {
                        (randomSpeed * 1.5).toString()
                    }

                    else -> {
                        (randomSpeed * 1.8).toString()
                    }
                }
            }

            2 -> {
                when (position) {
                    // In category 2, positions 0, 1, 7, 8 and 10 use 1.2, positions 2 to 4 use
                    // 1.6, and the rest (5, 6, 9, 11, 12) double the base.
                    0, 1 -> {
                        (randomSpeed * 1.2).toString()
                    }

                    2, 3, 4 -> {
                        (randomSpeed * 1.6).toString()
                    }

                    7, 8, 10 -> {
                        (randomSpeed * 1.2).toString()
                    }

                    else -> {
                        (randomSpeed * 2).toString()
                    }
                }
            }

            3 -> {
                // Category 3 scales positions 0 to 3 by 1.4, keeps 4 to 6 at the base value and
                // scales the rest by 1.6.
                when (position) {
                    in 0..3 -> {
                        (randomSpeed * 1.4).toString()
                    }

                    in 4..6 -> {
                        (randomSpeed * 1.0).toString()
                    }

                    else -> {
                        (randomSpeed * 1.6).toString()
                    }
                }
            }

            else -> {
                "0.00"
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
    }

    // Looks a view up once and keeps it by id for later calls.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedViewById(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            // A missing id is not stored, so the next call looks it up again.
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }
}
