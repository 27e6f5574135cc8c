/*
 * Each instance of the widget gets the same view through three callbacks. The system calls
 * onEnabled when the first instance is placed and onDisabled when the last one is removed, and
 * they write the flag. onUpdate builds the RemoteViews with its click intent if none is cached
 * yet. It then pushes that view to every instance of this provider at once.
 */
package com.home.widget

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.elviria.zzzhhsnm.splash.SplashActivity
import app.util2.PrefUtils
import com.zj.clear.speedrun.R

/**
 * Home-screen widget whose single text view opens SplashActivity; "isCreateWg" in PrefUtils mirrors
 * whether any instance of it exists.
 */
class WidgetProvider : AppWidgetProvider() {
    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        PrefUtils.put("isCreateWg", false)
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        PrefUtils.put("isCreateWg", true)
    }

    /**
     * Cached RemoteViews; it lives only as long as this provider object, so a fresh object
     * rebuilds it in onUpdate.
     */
    var views: RemoteViews? = null

    @SuppressLint("RemoteViewLayout", "SuspiciousIndentation")
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        if (views == null){
            // context!! throws if the system passes a null context, before any view is pushed.
            views = RemoteViews(context!!.packageName, R.layout.widget_layout)
            // 设置点击事件
            val intent = Intent(context, SplashActivity::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent for this intent and
            // refreshes its extras. FLAG_IMMUTABLE satisfies the mutability flag that Android 12
            // and later require.
            val pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            views!!.setOnClickPendingIntent(R.id.tv_widget, pendingIntent)
        }
        // 获取当前的AppWidget信息
        val componentName = context?.let { ComponentName(it, WidgetProvider::class.java) }
        // Updating by ComponentName instead of appWidgetIds applies the view to every placed
        // instance; appWidgetManager!! throws on null.
        appWidgetManager!!.updateAppWidget(componentName, views)
    }

}
