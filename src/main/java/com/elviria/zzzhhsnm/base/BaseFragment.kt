/*
 * Base fragment that inflates the subclass layout and runs initViews then initData once per view
 * lifetime, on the first onResume in which it is not hidden.
 */
package com.elviria.zzzhhsnm.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun initData()

    open fun initFragment() {
        initViews()
        initData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    var loaded = false

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing loaded lets a recreated view be initialized again on its next visible onResume.
        loaded = false
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        // A fragment that is hidden when resumed stays uninitialized until a later onResume finds
        // it visible.
        if (!loaded && !isHidden) {
            initFragment()
            loaded = true
        }
    }

    val viewCache = mutableMapOf<Int, View>()

    open fun clearViewCache() {
        viewCache.clear()
    }
}
