/*
 * Groups the countdown's event types. Stopped derives from app.timer.TimerState, and the rest
 * carry the six timer fields through TimerCall. Tick, Finished and Paused subclass TimerState's
 * Running, Finished and Paused, so a type check against those also matches them.
 */
package app.features.call.timer

import app.feature.call.timer.TimerState
import app.timer.TimerCall

/**
 * The events BoostApplication's countdown handles and posts; see app.feature.call.timer.TimerState
 * for the names the timer screen uses for the same types.
 */
object TimerEvents {
    /**
     * Open so that TimerState.Idle and Reset can extend it.
     */
    open class Stopped : app.timer.TimerState()

    /**
     * Open so that TimerState.Start and Resume can extend it.
     */
    open class Started(seconds: Int, name: String, phone: String, voice: Boolean, vibration: Boolean, style: Int) :
        TimerCall(seconds, name, phone, voice, vibration, style)

    class Tick(seconds: Int, name: String, phone: String, voice: Boolean, vibration: Boolean, style: Int) :
        TimerState.Running(seconds, name, phone, voice, vibration, style)

    class Finished(seconds: Int, name: String, phone: String, voice: Boolean, vibration: Boolean, style: Int) :
        TimerState.Finished(seconds, name, phone, voice, vibration, style)

    class Paused(seconds: Int, name: String, phone: String, voice: Boolean, vibration: Boolean, style: Int) :
        TimerState.Paused(seconds, name, phone, voice, vibration, style)

    class Request(seconds: Int, name: String, phone: String, voice: Boolean, vibration: Boolean, style: Int) :
        TimerCall(seconds, name, phone, voice, vibration, style)

    class Update(seconds: Int, name: String, phone: String, voice: Boolean, vibration: Boolean, style: Int) :
        TimerCall(seconds, name, phone, voice, vibration, style)
}

/**
 * A single object with no timer fields, unlike the TimerCall events.
 */
object Refresh : app.timer.TimerState()
