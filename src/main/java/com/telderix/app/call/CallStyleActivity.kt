/*
 * Lets the user pick one of four call styles from a fixed grid and returns the choice to the
 * caller. initData builds the list from the incoming "style" extra and marks the matching entry
 * selected; StyleAdapter draws the selection mark from those flags. A tap updates both the flags
 * and selectedPosition. The save button reads selectedPosition to put the chosen entry's value
 * into the result under "selectStyle".
 */
package com.telderix.app.call

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R
import app.model.call.bean.StyleBean
import app.util2.StatusBarUtils
import app.util2.PrefUtils
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup

class CallStyleActivity : BaseActivity() {

    /**
     * Both the adapter and the click handlers use this list, since the adapter is given this same
     * list, so flag changes made here show after a notify.
     */
    private var styles: ArrayList<StyleBean>? = null
    private var styleAdapter: StyleAdapter? = null
    /**
     * Set from the incoming style, so saving without tapping returns the style shown as selected.
     */
    private var selectedPosition = 0
    override fun initViews() {
        val aBanner: FrameLayout = findViewById(R.id.fl_a_container)
        prepareViewGroup(aBanner)
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.padViewForStatusBar(this, findViewById<RelativeLayout>(R.id.rl_style_top))
        StatusBarUtils.setLightStatusBar(this, true)
        val style = intent.getIntExtra("style", 0)
        styles = arrayListOf(
            StyleBean(1, R.mipmap.call_style_thumb_1, style == 1),
            StyleBean(2, R.mipmap.call_style_thumb_2, style == 2),
            StyleBean(3, R.mipmap.call_style_thumb_3, style == 3),
            StyleBean(4, R.mipmap.call_style_thumb_4, style == 4)
        )
        // An extra outside 1..4, such as the default 0, marks no entry but leaves selectedPosition
        // at 0, so saving without a tap returns the first entry; style 3 gives position 2.
        if (style in 1..4) selectedPosition = style - 1
        findViewById<RecyclerView>(R.id.rcv_style).layoutManager =
            object : GridLayoutManager(this, 2, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        styleAdapter = StyleAdapter()
        findViewById<RecyclerView>(R.id.rcv_style).adapter = styleAdapter
        styleAdapter?.setNewInstance(styles)
        styleAdapter?.setOnItemClickListener { adapter, view, position ->
            selectedPosition = position
            for (style in styles!!) {
                style.selected = false
            }
            // The loop has just cleared every flag, so this always sets the tapped entry to true;
            // tapping the selected entry again keeps it selected.
            styles!![position].selected = !styles!![position].selected
            styleAdapter?.notifyDataSetChanged()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // The result is set and the screen closed only inside the invokeCallbackSafe callback.
            invokeCallbackSafe(this) {
                val intent = Intent()
                intent.putExtra("selectStyle", styles!![selectedPosition].value)
                setResult(103, intent)
                finish()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_call_style

    override fun onDestroy() {
        super.onDestroy()
        // Both flags are written on every destroy, whether the screen closes by save or by back.
        PrefUtils.put("isFirst", true)
        PrefUtils.put("isFirst3", true)
    }

}
