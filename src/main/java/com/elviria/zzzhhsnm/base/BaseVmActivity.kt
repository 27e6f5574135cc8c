/*
 * Activity base that creates its view model in initAll, then registers observers, then runs the
 * base initData and initViews, so all of them can use mViewModel; initRequest runs earlier in
 * onCreate and cannot.
 */
package com.elviria.zzzhhsnm.base

import android.os.Bundle
import android.view.View

import com.renrotix.aaszxd.viewmodel.CoroutineViewModel

abstract class BaseVmActivity<VM : CoroutineViewModel> : BaseActivity() {

    lateinit var mViewModel: VM

    override fun initAll(savedInstanceState: Bundle?) {
        mViewModel = createViewModel()
        initObservers()
        super.initAll(savedInstanceState)
    }

    abstract fun createViewModel(): VM

    abstract fun initObservers()

    private val viewCache2 = mutableMapOf<Int, View>()
}
