/*
 * Scans the device's videos, photos or both, shows them in a four-column grid, and deletes the
 * items the user selects once they confirm. initData reads the requested type, wires the clicks
 * and calls loadData. loadData fills items on an io thread, then on the main thread hides the
 * scanning view and calls setupRecycler, which creates the adapter. Until then adapter is null, so
 * every adapter call is null-safe. Selection lives in each MediaItem's isSelected flag, and the
 * selection count is recomputed from adapter data after every change.
 */
package com.elviria.zzzhhsnm.boost

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.main.adapter.ImageItemAdapter
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R

import app.common.util.ToastUtils
import app.util2.PrefUtils
import app.util2.ViewClicks
import app.dialog.SingleButtonDialog
import app.media.MediaItem
import app.media.MediaRepository
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup
import app.util.showCustomDialog

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 功能：媒体专清
 */
class MediaCleanActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_media_clean
    }

    private val items: MutableList<MediaItem> = ArrayList()
    private var adapter: ImageItemAdapter? = null
    /**
     * Stays null until initData runs. Only 1, 2 and 3 pick a title and a media query. Any other
     * value leaves the title unchanged and items empty, so the grid shows its empty view.
     */
    private var fileType: Int? = null


    override fun initViews() {
        prepareViewGroup(findViewById<FrameLayout>(R.id.fl_g_a))
    }

    override fun initData(savedInstanceState: Bundle?) {
        prepareViewGroup(findViewById<RelativeLayout>(R.id.rl_waste))

        // Stored each time this screen's data is initialised.
        PrefUtils.put("is_home_native", true)

        // A missing extra gives 1 (videos and photos). A null intent gives null, so nothing is
        // loaded.
        fileType = intent?.getIntExtra("file_type", 1)
        when (fileType) {
            1 -> findViewById<TextView>(R.id.tv_title).text = "视频、图片专清"
            2 -> findViewById<TextView>(R.id.tv_title).text = "图片专清"
            3 -> findViewById<TextView>(R.id.tv_title).text = "短视频专清"
        }

        ViewClicks.onClickDebounced(findViewById<RelativeLayout>(R.id.rl_waste), object : ViewClicks.ClickListener {
            override fun perform() {
                onBackPressed()
            }
        })

        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_clear), object : ViewClicks.ClickListener {
            override fun perform() {
                invokeCallbackSafe {
                    // If this runs before loading finishes, adapter is null and selectedItems is
                    // null. The isEmpty check is then false, so the dialog opens with a count of
                    // 0, and removeItems returns at once.
                    val selectedItems = adapter?.data?.filter { it.isSelected }
                    if (selectedItems?.isEmpty() == true) {
                        ToastUtils.show("请选择文件")
                        return@invokeCallbackSafe
                    }
                    showCustomDialog(selectedItems?.size ?: 0) {
                        // The removal runs through invokeCallbackSafe only after the user confirms
                        // the dialog.
                        invokeCallbackSafe {
                            removeItems(selectedItems)
                        }
                    }
                }
            }
        })
        loadData()
    }

    private fun removeItems(selectedItems: List<MediaItem>?) {
        if (selectedItems.isNullOrEmpty()) {
            return
        }
        for (item in selectedItems) {
            // An item leaves the list only when the repository reports the delete as successful.
            // Failed items stay listed and stay selected, so the count still includes them.
            if (MediaRepository.get(this).delete(item)) {
                adapter?.data?.remove(item)
            }
        }
        // The whole list is refreshed because several positions may have disappeared.
        adapter?.notifyDataSetChanged()
        updateSelectCount()
        SingleButtonDialog(this).show()
    }

    private fun setupRecycler() {
        adapter = ImageItemAdapter(this)
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Shown when the loaded list has no items.
        adapter!!.setEmptyView(R.layout.item_cache_footer)
        adapter!!.setNewInstance(items)
        adapter!!.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as MediaItem
            // Caps the selection at 10. With 10 selected, tapping an unselected item shows the
            // toast and changes nothing. Tapping a selected one still passes, because
            // !item.isSelected is false, and deselecting leaves 9.
            if (this@MediaCleanActivity.adapter?.data?.filter { it.isSelected }?.size?.let { size -> size >= 10 && !item.isSelected } == true) {
                ToastUtils.show("一次最多删除10个文件")
                return@setOnItemClickListener
            }
            item.isSelected = !item.isSelected
            adapter.notifyItemChanged(position)
            updateSelectCount()
        }
        // Resets the label once the list is attached.
        updateSelectCount()
    }



    private fun updateSelectCount() {
        val selectCount = adapter?.data?.filter { it.isSelected }?.size
        // selectCount is null while the adapter does not exist yet.
        if (selectCount != null && selectCount > 0) {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择${selectCount}张"
        } else {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择0张"
        }
    }

    private var disposable: Disposable? = null

    private fun loadData() {
        // The source only completes and never emits. Its result is the side effect of filling
        // items, which doOnComplete reads on the main thread after the io work ends.
        disposable = Flowable.create<Any>({
            when (fileType) {
                1 -> {
                    val videos = MediaRepository.get(this).videos()
                    val photos = MediaRepository.get(this).photos()
                    items.addAll(videos)
                    items.addAll(photos)
                }
                2 -> {
                    val photos = MediaRepository.get(this).photos()
                    items.addAll(photos)
                }
                3 -> {
                    val videos = MediaRepository.get(this).videos()
                    items.addAll(videos)
                }
            }
            it.onComplete()
        }, BackpressureStrategy.ERROR).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                findViewById<RelativeLayout>(R.id.rl_scaning).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
                // The adapter is first created here, after the scan, which keeps it from being
                // built over a half-filled list.
                setupRecycler()
            }.subscribe()
    }

    override fun onBackPressed() {
        // Disposing before finishing stops doOnComplete from touching views of a closing activity.
        // onDestroy covers exits that skip the back path.
        disposable?.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun onPause() {
        super.onPause()
        // Written on every pause, not only the first.
        PrefUtils.put("isFirst", true)
    }
}
