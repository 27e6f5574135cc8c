/*
 * Binds NetworkItem rows in one of three fixed icon sets chosen by type. Within a set the row
 * position picks the icon. The colour or grey variant depends on whether item.label is found in
 * list by existByAppName. The time column shows a speed value, "-ms" or "超时", based on network
 * availability and item.isSelect. A debounced tap re-checks both conditions. It then shows a toast
 * or hands the current position and item to listener.
 */
package com.main.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.widget.SizeTextView
import com.appinfo.bean.AppItem
import com.model.bean.NetworkItem
import app.util2.ViewClicks
import app.util2.NetworkUtils
import app.common.util.ToastUtils
import app.util.existByAppName
import com.zj.clear.speedrun.R

    class NetworkItemAdapter(
        val mContext: Context, val list: List<AppItem>, val type: Int) :
        BaseQuickAdapter<NetworkItem, BaseViewHolder>(R.layout.item_network_test) {

        /**
         * Receives the row position at tap time and the bound item; with no listener, taps on
         * available apps do nothing.
         */
        var listener: ((position: Int, item: NetworkItem) -> Unit)? = null
        override fun convert(holder: BaseViewHolder, item: NetworkItem) {

            val linRoot = holder.getView<LinearLayout>(R.id.lin_root)
            val ivHost = holder.getView<AppCompatImageView>(R.id.iv_host)
            val tvHost = holder.getView<AppCompatTextView>(R.id.txt_name)
            val tvTime = holder.getView<SizeTextView>(R.id.tv_time)
            tvTime.setScaleNumber(2)

            // item.label!! throws if the label is null. The lookup result only decides coloured
            // versus grey icons here.
            val hasName = existByAppName(item.label!!,list)

            // type is fixed at construction; values other than 1, 2 or 3 set no icon, so the
            // recycled image stays.
            when(type){
                1 -> {
                    // The icon follows row position, not label, so the data must be ordered like
                    // these tables. For example, type 2 at position 3 gets wechat, or wechat_grey
                    // when the label is absent. Positions past the table keep the old image.
                    when(holder.adapterPosition){
                        0 -> ivHost.setImageResource(if (hasName) R.mipmap.google else R.mipmap.google_grey)
                        1 -> ivHost.setImageResource(if (hasName) R.mipmap.youtube else R.mipmap.youtube_grey)
                        2 -> ivHost.setImageResource(if (hasName) R.mipmap.twitch else R.mipmap.twitch_grey)
                        3 -> ivHost.setImageResource(if (hasName) R.mipmap.instagram else R.mipmap.instagram_grey)
                        4 -> ivHost.setImageResource(if (hasName) R.mipmap.facebook else R.mipmap.facebook_grey)
                        5 -> ivHost.setImageResource(if (hasName) R.mipmap.twitter else R.mipmap.twitter_grey)
                        6 -> ivHost.setImageResource(if (hasName) R.mipmap.paypal else R.mipmap.paypal_grey)
                        7 -> ivHost.setImageResource(if (hasName) R.mipmap.netflix else R.mipmap.netflix_grey)
                        8 -> ivHost.setImageResource(if (hasName) R.mipmap.amazon else R.mipmap.amazon_grey)
                        9 -> ivHost.setImageResource(if (hasName) R.mipmap.yahoo else R.mipmap.yahoo_grey)
                        10 -> ivHost.setImageResource(if (hasName) R.mipmap.microsoft else R.mipmap.microsoft_grey)
                        11 -> ivHost.setImageResource(if (hasName) R.mipmap.baidu else R.mipmap.baidu_grey)
                    }
                }
                2 -> {
                    when(holder.adapterPosition){
                        0 -> ivHost.setImageResource(if (hasName) R.mipmap.whatsapp else R.mipmap.whatsapp_grey)
                        1 -> ivHost.setImageResource(if (hasName) R.mipmap.skype else R.mipmap.skype_grey)
                        2 -> ivHost.setImageResource(if (hasName) R.mipmap.discord else R.mipmap.discord_grey)
                        3 -> ivHost.setImageResource(if (hasName) R.mipmap.wechat else R.mipmap.wechat_grey)
                        4 -> ivHost.setImageResource(if (hasName) R.mipmap.telegram else R.mipmap.telegram_grey)
                        5 -> ivHost.setImageResource(if (hasName) R.mipmap.line else R.mipmap.line_grey)
                        6 -> ivHost.setImageResource(if (hasName) R.mipmap.signal else R.mipmap.signal_grey)
                        7 -> ivHost.setImageResource(if (hasName) R.mipmap.messenger else R.mipmap.messenger_grey)
                        8 -> ivHost.setImageResource(if (hasName) R.mipmap.zoom else R.mipmap.zoom_grey)
                        9 -> ivHost.setImageResource(if (hasName) R.mipmap.element else R.mipmap.element_grey)
                        10 -> ivHost.setImageResource(if (hasName) R.mipmap.infai else R.mipmap.infai_grey)
                        11 -> ivHost.setImageResource(if (hasName) R.mipmap.maicro_talk else R.mipmap.maicro_talk_grey)
                        12 -> ivHost.setImageResource(if (hasName) R.mipmap.chat_more else R.mipmap.chat_more_grey)
                    }
                }
                3 -> {
                    when(holder.adapterPosition){
                        0 -> ivHost.setImageResource(if (hasName) R.mipmap.steam else R.mipmap.steam_grey)
                        1 -> ivHost.setImageResource(if (hasName) R.mipmap.pubg else R.mipmap.pubg_grey)
                        2 -> ivHost.setImageResource(if (hasName) R.mipmap.epic else R.mipmap.epic_grey)
                        3 -> ivHost.setImageResource(if (hasName) R.mipmap.origin else R.mipmap.origin_grey)
                        4 -> ivHost.setImageResource(if (hasName) R.mipmap.ubisof else R.mipmap.ubisof_grey)
                        5 -> ivHost.setImageResource(if (hasName) R.mipmap.epic_game else R.mipmap.epic_game_grey)
                        6 -> ivHost.setImageResource(if (hasName) R.mipmap.wegame else R.mipmap.wegame_grey)
                        7 -> ivHost.setImageResource(if (hasName) R.mipmap.stadia else R.mipmap.stadia_grey)
                        8 -> ivHost.setImageResource(if (hasName) R.mipmap.geforce else R.mipmap.geforce_grey)
                        9 -> ivHost.setImageResource(if (hasName) R.mipmap.xbox else R.mipmap.xbox_grey)
                        10 -> ivHost.setImageResource(if (hasName) R.mipmap.game_more else R.mipmap.game_more_grey)
                        11 -> ivHost.setImageResource(if (hasName) R.mipmap.game_extra else R.mipmap.game_extra_grey)
                    }
                }
            }
            tvHost.setText(item.label)

            // Network state is read at bind time only; losing the connection later does not change
            // shown rows until they rebind.
            if (NetworkUtils.isNetworkAvailable()){
                // Only selected rows show a measured value, in text_green. Unselected rows and the
                // offline state use textLightColor.
                if (item!!.isSelect){
                    tvTime.setDuration(1000)
                    tvTime.setPostfixString("ms")
                    tvTime.setSpeedText("0",item!!.speed.toString())
                    tvTime.setTextColor(mContext.getResources().getColor(  R.color.text_green));
                }else{
                    tvTime.setText("-ms")
                    tvTime.setTextColor(mContext.getResources().getColor(  R.color.textLightColor));
                }
            }else{
                tvTime.setText("超时")
                tvTime.setTextColor(mContext.getResources().getColor(  R.color.textLightColor));
            }

            // The tap handler checks network and app presence again instead of reusing hasName, so
            // changes since binding count.
            ViewClicks.onClickDebounced(linRoot, object : ViewClicks.ClickListener {
                override fun perform() {
                    if (NetworkUtils.isNetworkAvailable()){
                        if (existByAppName(item.label!!,list)){
                            // adapterPosition is read at tap time and can be
                            // RecyclerView.NO_POSITION if the row is being removed.
                            listener?.invoke(holder.adapterPosition, item)
                        }else showToast()

                    }else ToastUtils.show("当前无网络，请连接网络")

                }
            })

        }

        /**
         * Inflates layout_toast with no parent, so its root layout params are ignored. The
         * inflated view is shown as a long toast anchored at the bottom with a vertical offset of
         * 120.
         */
        fun showToast() {
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout: View = inflater.inflate(R.layout.layout_toast, null)
            val toast = Toast(mContext.applicationContext)
            toast.setDuration(Toast.LENGTH_LONG)
            toast.setGravity(Gravity.BOTTOM, 0, 120)
            toast.setView(layout)
            toast.show()
        }
    }
