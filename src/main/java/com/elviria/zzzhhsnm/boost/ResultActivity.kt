/*
 * Result screen for several device-maintenance actions, whose texts are chosen by the from_statu
 * intent extra (default 1, which falls to the generic battery-repair title). The battery and
 * cooling cases use PrefUtils timestamps to show a short message when repeated within 30 minutes,
 * and otherwise record a new timestamp; cooling also lowers the value held by TemperatureStore.
 * Views are looked up through findCachedView, and prepareViewGroup is handed the fl_g_a container
 * at the end of setup.
 */
package com.elviria.zzzhhsnm.boost

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R

import app.device.info.TemperatureStore
import app.util.prepareViewGroup

import app.util2.PrefUtils
import app.util2.StatusBarUtils

import java.util.Date
import java.util.Random

class ResultActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return  R.layout.activity_result
    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun initData(savedInstanceState: Bundle?) {
        val mRlComTitleResult = findCachedView(R.id.rl_com_title) as RelativeLayout
        StatusBarUtils.padViewForStatusBar(this, mRlComTitleResult)
        StatusBarUtils.setLightStatusBar(this, false);

        val fromStatu = intent.getIntExtra("from_statu", 1)
        when (fromStatu) {
            2 -> {
                (findCachedView(R.id.tv_common_title) as TextView).setText("垃圾清理完成")
                // The cleaned-size line is only set when the cleanSize extra is present.
                intent.getStringExtra("cleanSize")?.let { (findCachedView(R.id.tv_text) as TextView).setText("已清理$it") }
            }
            4 -> (findCachedView(R.id.tv_common_title) as TextView).setText("网络检测完成")
            5 -> (findCachedView(R.id.tv_common_title) as TextView).setText("微信清理完成")
            3 -> {
                (findCachedView(R.id.tv_common_title) as TextView).setText("手机加速")


             }
            8 -> {
                (findCachedView(R.id.tv_common_title) as TextView).setText("电池健康保护")

                // 30*60*1000 is 1,800,000 ms, so a repeat within 30 minutes shows the already-done
                // text and leaves the stored time unchanged.
                if ((Date().time-PrefUtils.getLong("guide_dcjkbh_time"))< (30*60*1000)) {
                    (findCachedView(R.id.tv_text) as TextView).setText("电池已达最佳状态")
                    (findCachedView(R.id.tv_text1) as TextView).setText("定期检测，手机电池更耐用")
                } else {
                    (findCachedView(R.id.tv_text) as TextView).setText("电池保护中")
                    (findCachedView(R.id.tv_text1) as TextView).setText("异常放电已修复")
                    // Only the full path records the time, starting a new 30-minute window.
                    PrefUtils.putLong("guide_dcjkbh_time",System.currentTimeMillis())
                }
             }
            10 -> {
                (findCachedView(R.id.tv_common_title) as TextView).setText("手机降温完成")

                if ((Date().time-PrefUtils.getLong("guide_cool_time"))< (30*60*1000)) {
                    (findCachedView(R.id.tv_text) as TextView).setText("降温已完成")
                    (findCachedView(R.id.tv_text1) as TextView).setText("试试别的炫酷功能吧")
                } else {

                    var needConsume=0
                    // The reading is truncated by toInt: 35.7 gives 35, so 1 or 2 degrees are
                    // removed; 45 gives 4 or 5; below 30 nothing is removed and the text reports
                    // 0°C.
                    if ((TemperatureStore.instance().temperature().toInt() in 30..40)) {
                        needConsume = Random().nextInt(2)+1
                    } else  if ((TemperatureStore.instance().temperature().toInt() >40)) {
                        needConsume = Random().nextInt(2)+4
                    }


                    // The stored temperature is lowered by the same amount shown to the user.
                    TemperatureStore.instance().setTemperature(TemperatureStore.instance().temperature() - needConsume)

                    (findCachedView(R.id.tv_text) as TextView).setText("成功降温了$needConsume°C")
                    (findCachedView(R.id.tv_text1) as TextView).setText("降温后等待60s效果将达到最佳哦！")
                    PrefUtils.putLong("guide_cool_time",System.currentTimeMillis())
                }

            }
            else -> {
                (findCachedView(R.id.tv_common_title) as TextView).setText("电池修复完成")

            }
        }

        (findCachedView(R.id.iv_com_back) as ImageView).setOnClickListener(this::onBackClick)
        prepareViewGroup(findCachedView(R.id.fl_g_a) as FrameLayout)
    }

    override fun initViews() {
    }

    /**
     * Returns the cached view if present, otherwise calls findViewById and caches only non-null
     * results, so a missing id is looked up again on each call.
     */
    fun findCachedView(ids:Int): View? {
        var view = viewCache[ids]
        if (view == null) {
            view = findViewById(ids)
            if (view != null) {
                viewCache[ids] = view
            }
        }
        return view
    }
    val viewCache=LinkedHashMap<Int,View>()
}
