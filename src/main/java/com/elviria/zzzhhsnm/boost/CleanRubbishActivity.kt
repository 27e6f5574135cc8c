/*
 * Shows a junk-cleaning screen with five categories whose sizes are generated at random, lets the
 * user pick categories, and passes the selected total on to RubbishCleaningActivity.
 * randomizeItems sets the five size fields and both totals, buildItems turns the stored sizes into
 * adapter items, and updateSizeText renders the totals. The header toggle, the per-item listener
 * from setupRecyclerView and the commit button all read or change selectedSize, which has to stay
 * equal to the sum of the checked categories' sizes. The back key and the back icon both go
 * through showExitDialog, whose cancel action closes the screen.
 */
package com.elviria.zzzhhsnm.boost

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.data.state.StateManager
import app.format.size.SizeFormatter
import app.util.invokeCallbackSafe
import app.util2.PrefUtils
import app.util2.StatusBarUtils
import app.util2.ViewClicks
import app.dialog.ConfirmCancelDialog
import com.elviria.zzzhhsnm.base.BaseActivity
import com.example.widget.SizeTextView
import com.model.bean.ImageItem
import com.main.adapter.CheckableItemAdapter
import com.zj.clear.speedrun.R
import org.jetbrains.anko.internals.AnkoInternals

class CleanRubbishActivity : BaseActivity() {
    /**
     * Sum of the five category sizes; only randomizeItems sets it, and selection never changes it.
     */
    private var totalSize: Long = 0
    /**
     * Bytes of the checked categories; it starts at the full total and moves by one category size
     * per item toggle.
     */
    private var selectedSize: Long = 0
    private var exitDialog: ConfirmCancelDialog? = null
    private var cacheSize: Long = 0
    private var adSize: Long = 0
    private var uninstallSize: Long = 0
    private var installPackageSize: Long = 0
    private var otherSize: Long = 0
    private var rubbishAdapter: CheckableItemAdapter? = null
    /**
     * Last formatted size picked in updateSizeText; the first call replaces the initial value.
     */
    private var sizeText : String = "0K"

    override fun getLayoutId(): Int {
        return R.layout.activity_rubbish_clean
    }

    override fun initViews() {
        // Needs rubbishAdapter already created by setupRecyclerView, or the !! throws.
        rubbishAdapter!!.setList(randomizeItems())
        updateSizeText()
    }

    override fun initData(saveInstanceState: Bundle?) {
        PrefUtils.put("isFirst", true)
        PrefUtils.put("isFirst1", true)
        StatusBarUtils.padViewForStatusBar(this, findViewCached<LinearLayout>(R.id.ll_clear_rubbish_top)!!)
        StatusBarUtils.setLightStatusBar(this, true)
        // The header starts selected because randomizeItems checks every item and selects the
        // whole total by default.
        findViewCached<ImageView>(R.id.iv_clear_rubbish_select)!!.setSelected(true)



        ViewClicks.onClickDebounced(findViewCached<ImageView>(R.id.iv_clear_rubbish_back)!!, object : ViewClicks.ClickListener {
            override fun perform() {
                showExitDialog()
            }
        })


        // the header checkbox selects or deselects every category
        ViewClicks.onClickThrottled(findViewCached<ImageView>(R.id.iv_clear_rubbish_select)!!, object : ViewClicks.ClickListener {
            override fun perform() {
                // Deselecting clears the selection to zero and selecting takes the whole total, so
                // the count matches the list rebuilt below, where every item gets the same flag.
                if (findViewCached<ImageView>(R.id.iv_clear_rubbish_select)!!.isSelected) {
                    selectedSize = 0
                    findViewCached<ImageView>(R.id.iv_clear_rubbish_select)!!.setSelected(false)
                } else {
                    selectedSize = getTotalSize()
                    findViewCached<ImageView>(R.id.iv_clear_rubbish_select)!!.setSelected(true)

                }

                // Rebuilds all five items from the stored sizes without rerolling them.
                getAdapter()!!.setList(buildItems(
                    findViewCached<ImageView>(R.id.iv_clear_rubbish_select)!!.isSelected))
                updateSizeText()

            }
        })
        ViewClicks.onClickDebounced(findViewCached<TextView>(R.id.tv_clean_commit)!!, object : ViewClicks.ClickListener {
            override fun perform() {
                invokeCallbackSafe(this@CleanRubbishActivity) {
                    // Passes the selected size as a formatted string under the "cleanSize" extra,
                    // then finishes this screen.
                    AnkoInternals.internalStartActivity(this@CleanRubbishActivity, RubbishCleaningActivity::class.java, arrayOf(Pair("cleanSize",
                        SizeFormatter.formatSize(getSelectedSize()))))
                    StateManager.getInstance().setState(0)
                    finish()
                }
            }
        })
        setupRecyclerView()
    }

    /**
     * Builds the five items in fixed order, all with the same checked flag; the labels also serve
     * as keys for the item listener in setupRecyclerView.
     */
    private fun buildItems(checked:Boolean): List<ImageItem> {
        var items  =  ArrayList<ImageItem>()
        items.clear()
        items.add(ImageItem(R.mipmap.icon_clear_cache, "缓存垃圾", "", cacheSize,checked))
        items.add(ImageItem(R.mipmap.icon_clear_ad, "广告垃圾", "", adSize,checked))
        items.add(ImageItem(R.mipmap.icon_clear_uninstall, "卸载残留", "", uninstallSize,checked))
        items.add(ImageItem(R.mipmap.icon_clear_install_package, "安装包", "", installPackageSize,checked))
        items.add(ImageItem(R.mipmap.icon_clear_other, "其他垃圾", "", otherSize,checked))
        return items
    }


    // fills every category with a random size and selects the whole total
    fun randomizeItems(checked:Boolean = true) : List<ImageItem>{
        var items  =  ArrayList<ImageItem>()
        items.clear()
        // Cache gets 100 MiB plus up to 5 MiB, so 104857600 to just under 110100480 bytes; each
        // other category gets 10 MiB plus up to 5 MiB.
        cacheSize = (100 * 1024 * 1024 + Math.random()*5*1024 * 1024).toLong()
        adSize = (10 * 1024 * 1024 + Math.random()*5*1024 * 1024).toLong()
        uninstallSize = (10 * 1024 * 1024 + Math.random()*5*1024 * 1024).toLong()
        installPackageSize = (10 * 1024 * 1024 + Math.random()*5*1024 * 1024).toLong()
        otherSize = (10 * 1024 * 1024 + Math.random()*5*1024 * 1024).toLong()
        totalSize = 0
        // The total therefore falls between 140 MiB and just under 165 MiB, and all of it starts
        // selected.
        totalSize += cacheSize +adSize +uninstallSize +installPackageSize +otherSize
        selectedSize = totalSize
        return buildItems(checked)
    }
    /**
     * Back goes to the same exit dialog as the back icon instead of closing directly.
     */
    override fun onBackPressed() {
        showExitDialog()
    }


    fun getTotalSize(): Long {
        return totalSize
    }

    fun getSelectedSize(): Long {
        return selectedSize
    }

    public fun getCacheSize(): Long {
        return cacheSize
    }

    fun getAdSize(): Long {
        return adSize
    }

    fun getUninstallSize(): Long {
        return uninstallSize
    }




    @SuppressLint("SetTextI18n")
    private fun updateSizeText() {
        // With the header selected the total is shown, which equals selectedSize when every item
        // is checked.
        if(findViewCached<ImageView>(R.id.iv_clear_rubbish_select)!!.isSelected) {
             sizeText  = SizeFormatter.formatSize(totalSize)

        }
        else{
             sizeText  = SizeFormatter.formatSize(selectedSize)
        }

        // splits the formatted size into its number and its unit
        var unit = "B"
        var sizeText1: String
            // Takes the text before the first unit letter as the number, checking K before M, G
            // and T; if the formatted text were "12.3MB", the number would be 12.3 and the unit
            // MB. With none of those letters, the number is forced to 0 and the unit stays B.
            if (sizeText.contains("K")) {
                sizeText1 = sizeText.split("K").toTypedArray()[0]
                unit = "KB"
            } else if (sizeText.contains("M")) {
                sizeText1 = sizeText.split("M").toTypedArray()[0]
                unit = "MB"
            } else if (sizeText.contains("G")) {
                sizeText1 = sizeText.split("G").toTypedArray()[0]
                unit = "GB"
            } else if (sizeText.contains("T")) {
                sizeText1 = sizeText.split("T").toTypedArray()[0]
                unit = "TB"
            } else {
                sizeText1 = sizeText.split("B").toTypedArray()[0]
                sizeText1 = "0"
            }

            // This view always shows the total, whatever is selected; the other three views show
            // the selection.
            findViewCached<SizeTextView>(R.id.tv_clear_rubbish_size)!!.setText(SizeFormatter.formatSize(totalSize))
        findViewCached<SizeTextView>(R.id.tv_clear_rubbish_size1)!!.setText(sizeText1)
        findViewCached<TextView>(R.id.tv_clear_rubbish_sizeunit1)!!.setText(unit)
        findViewCached<SizeTextView>(R.id.tv_clear_rubbish_size2)!!.setText("已选择"+sizeText1+unit)


    }

    private fun setupRecyclerView() {
        rubbishAdapter = CheckableItemAdapter()


        findViewCached<RecyclerView>(R.id.rc_clear_rubbish)!!.adapter = rubbishAdapter
        // Three-column vertical grid, so the five categories fill two rows.
        findViewCached<RecyclerView>(R.id.rc_clear_rubbish)!!.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)

        // toggling an item adds its size to or removes it from the selection
        rubbishAdapter!!.setListener { item ->
                item.checked = !(item.checked)

                // Matches on the labels from buildItems; an unknown name flips the check but
                // leaves selectedSize unchanged. For example, with everything checked, unchecking
                // the ad item lowers selectedSize by adSize.
                when(item.name){
                    "缓存垃圾"->{
                        if(item.checked)
                            selectedSize+=getCacheSize()
                        else
                            selectedSize-=getCacheSize()
                    }
                    "广告垃圾"->{
                        if(item.checked)
                            selectedSize+=getAdSize()
                        else
                            selectedSize-=getAdSize()
                    }
                    "卸载残留"->{
                        if(item.checked)
                            selectedSize+=getUninstallSize()
                        else
                            selectedSize-=getUninstallSize()
                    }
                    "安装包"->{
                        if(item.checked)
                            selectedSize+=getInstallPackageSize()
                        else
                            selectedSize-=getInstallPackageSize()
                    }
                    "其他垃圾"->{
                        if(item.checked)
                            selectedSize+=getOtherSize()
                        else
                            selectedSize-=getOtherSize()
                    }
                }
                // Redraws every cell because only the item object was changed in place.
                getAdapter()!!.notifyDataSetChanged()

                // The header is selected only when every item is checked, so the next header tap
                // selects or clears all of them as expected.
                findViewCached<ImageView>(R.id.iv_clear_rubbish_select)!!.setSelected(getAdapter()!!.data.all { it.checked })
                updateSizeText()
        }
    }

    // finds a view by id and caches it
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        // Only found views are cached; a missing id is looked up again on every call. The cast is
        // unchecked, so a wrong T fails where the result is used.
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache.put(id, view)
            }
        }
        return view as T?
    }

    /**
     * Initialized with the instance, so it exists before any lookup even though it is declared
     * after findViewCached.
     */
    private var viewCache: MutableMap<Int,View?> = mutableMapOf()

    fun getAdapter(): CheckableItemAdapter? {
        return rubbishAdapter
    }

    fun getInstallPackageSize(): Long {
        return installPackageSize
    }

    fun getOtherSize(): Long {
        return otherSize
    }

    fun showExitDialog() {
        // One dialog is created lazily and reused; its listener is set again on each call.
        if (exitDialog == null) {
            exitDialog = ConfirmCancelDialog(this)
        }
        exitDialog!!.listener = object: ConfirmCancelDialog.ConfirmCancelListener {
            // Cancel closes the screen, while confirm does nothing and keeps the user here.
            override fun onCancel() {
                finish()
            }

            override fun onConfirm() {
            }
        }
        // Skips showing while the activity is finishing, since a dialog can't attach to a window
        // that is going away.
        if (!isFinishing) {
            exitDialog!!.show()
        }
    }
}
