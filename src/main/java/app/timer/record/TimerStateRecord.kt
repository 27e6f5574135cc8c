package app.timer.record

import app.timer.TimerState

/**
 * What TimerStore writes under "timer_state": the state, kept with its class by GsonProvider.
 */
class TimerStateRecord(val state: TimerState)
