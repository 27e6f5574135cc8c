/*
 * Base ViewModel whose launchUI runs a suspend block in viewModelScope. The block is therefore
 * cancelled when the ViewModel is cleared.
 */
package com.renrotix.aaszxd.viewmodel

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class CoroutineViewModel : ViewModel(), LifecycleObserver {
    //use viewModelScope created by lifecycle-viewmodel-ktx
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job {
        // The block receives the launched coroutine as its scope, and the returned Job lets
        // callers cancel or join it.
        return viewModelScope.launch {
            block.invoke(this)
        }
    }
}
