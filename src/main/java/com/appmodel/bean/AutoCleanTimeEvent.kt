package com.appmodel.bean

/** Posted on EventBus when the auto-clean time is set while auto-clean is on. */
data class AutoCleanTimeEvent(val time: Long)
