/*
 * Shows a battery status screen fed by two LiveData streams from an activity-scoped
 * BatteryViewModel: the power-connection stream and the battery-info stream. The two observers
 * share the batteryPercent and charging fields. Whichever observer fires rebuilds the percent line
 * using the other's most recent value. Battery-info updates also fill health, charge count,
 * voltage, temperature and current. The back icon closes the screen.
 */
package com.elviria.zzzhhsnm.boost

import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.battery.viewmodel.BatteryViewModel
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R

import app.util2.PrefUtils
import app.util2.StatusBarUtils

import app.util.prepareViewGroup

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource

class BatteryInfoActivity : BaseActivity() {


    /**
     * -1 cannot equal a real percentage, so the first battery-info emission always passes the
     * change check below.
     */
    private var batteryPercent = -1
    /**
     * This is the last connection state seen. The battery-info observer reads it to choose the
     * charging or discharging prefix.
     */
    private var charging = false

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_info
    }

    override fun initViews() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.padViewForStatusBar(this, findViewById(R.id.rl_top))
        StatusBarUtils.applyDefault(this)
        val batteryViewModel = ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        // This observer rewrites the percent line with the stored percentage. The prefix and the
        // charging-way label therefore switch as soon as power is plugged or unplugged, without
        // waiting for a new battery reading.
        batteryViewModel.powerConnection().observe(this) {
            charging = it.isConnected
            if (charging) {
                findViewById<TextView>(R.id.tv_percent).text =
                    "正在充电：" + batteryPercent + "%"
                findViewById<TextView>(R.id.tv_charging_way).text = "充电中"
            } else {
                findViewById<TextView>(R.id.tv_percent).text =
                    "正在放电：" + batteryPercent + "%"
                findViewById<TextView>(R.id.tv_charging_way).text = "放电中"
            }
        }
        batteryViewModel.batteryInfo().observe(this) {
            // The whole block is skipped when the percentage is unchanged. Health, voltage,
            // temperature and current therefore refresh only when the percentage changes.
            if (batteryPercent != it.percent) {
                batteryPercent = it.percent
                findViewById<TextView>(R.id.tv_percent).text = (if (charging) "正在充电：" else "正在放电：") + batteryPercent + "%"
                // BATTERY_HEALTH_GOOD gets the top label. BATTERY_HEALTH_COLD gets the second
                // label but the same good drawables. Every other health value, including overheat
                // and unknown, gets the poor label and drawables.
                if (it.batteryHealth == BatteryManager.BATTERY_HEALTH_GOOD) {
                    findViewById<TextView>(R.id.tv_health).text = "优秀"
                    findViewById<TextView>(R.id.tv_healthy_state).text = "优秀"
                    (findViewById<LinearLayout>(R.id.ll_health)).backgroundResource = R.drawable.bg_battery_health_good
                    (findViewById<ImageView>(R.id.iv_healthy)).imageResource = R.mipmap.ic_battery_health_good
                } else if (it.batteryHealth == BatteryManager.BATTERY_HEALTH_COLD) {
                    findViewById<TextView>(R.id.tv_health).text = "良好"
                    findViewById<TextView>(R.id.tv_healthy_state).text = "良好"
                    (findViewById<LinearLayout>(R.id.ll_health)).backgroundResource = R.drawable.bg_battery_health_good
                    (findViewById<ImageView>(R.id.iv_healthy)).imageResource = R.mipmap.ic_battery_health_good
                } else {
                    findViewById<TextView>(R.id.tv_health).text = "较差"
                    findViewById<TextView>(R.id.tv_healthy_state).text = "较差"
                    (findViewById<LinearLayout>(R.id.ll_health)).backgroundResource = R.drawable.bg_battery_health_poor
                    (findViewById<ImageView>(R.id.iv_healthy)).imageResource = R.mipmap.ic_battery_health_poor
                }
                // The count is read from preferences under "open_power_charging_count", not from
                // the battery service, and a count suffix is appended.
                findViewById<TextView>(R.id.tv_charging_count).text =
                    "${PrefUtils.getInt("open_power_charging_count")}次"
                findViewById<TextView>(R.id.tv_voltage).text = it.batteryVoltage
                findViewById<TextView>(R.id.tv_temp).text = "${it.batteryTemperature}°C"
                val batteryManager = getSystemService(BATTERY_SERVICE) as BatteryManager?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // CURRENT_NOW is reported in microamps. Integer division by 1000 gives
                    // milliamps, truncating toward zero, and abs drops the sign. For example,
                    // -450000 becomes -450 and is shown as 450mA. The `!!` throws if the battery
                    // service is unavailable. Below Lollipop, tv_electricity keeps its layout
                    // text.
                    val batteryCurrent =
                        batteryManager!!.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
                    findViewById<TextView>(R.id.tv_electricity).text =
                        "${Math.abs(batteryCurrent / 1000)}mA"
                }
            }
        }
        prepareViewGroup(this, findViewById(R.id.fl_a_conta))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

    }
}
