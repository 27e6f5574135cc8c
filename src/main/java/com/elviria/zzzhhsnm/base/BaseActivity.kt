/*
 * Base activity that applies the theme, locks portrait, registers itself in ActivityStack and
 * drives subclass setup: initStatusBar, then initRequest, then initAll, which runs initData before
 * initViews. It leaves ActivityStack in onDestroy.
 */
package com.elviria.zzzhhsnm.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar

import app.common.utils.ActivityStack

import app.util.ThemeSettings

abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun initData(savedInstanceState: Bundle?)

    abstract fun initViews()

    open fun initAll(savedInstanceState: Bundle?) {
        initData(savedInstanceState)
        initViews()
    }

    open fun initRequest() {}

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the theme applies when the layout is inflated.
        setTheme(ThemeSettings.getTheme())
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Any exception from setting the orientation is ignored so creation continues.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        ActivityStack.getInstance().addActivity(this)
        initStatusBar()
        initRequest()
        initAll(savedInstanceState)
    }

    open fun initStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(false).init()
    }

    public override fun onDestroy() {
        super.onDestroy()
        ActivityStack.getInstance().removeActivity(this)
    }

    private val viewCache3 = mutableMapOf<Int, View>()

}
