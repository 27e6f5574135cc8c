/*
 * Fragment base whose one-time initialization creates a view model and hands it to setViewModel,
 * then runs initViews2 before the base initViews and initData. Its view teardown empties
 * viewCache4 through the overridden clearViewCache.
 */
package com.elviria.zzzhhsnm.base

import android.view.View

import com.renrotix.aaszxd.viewmodel.CoroutineViewModel

abstract class BaseVmFragment<VM : CoroutineViewModel> : BaseFragment() {

    override fun initFragment() {
        setViewModel(createViewModel())
        initViews2()
        super.initFragment()
    }

    abstract fun createViewModel(): VM

    abstract fun initViews2()

    // Receives the created view model; it is not kept.
    fun setViewModel(vm: VM) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    val viewCache4 = mutableMapOf<Int, View>()

    override fun clearViewCache() {
        viewCache4.clear()
    }
}
