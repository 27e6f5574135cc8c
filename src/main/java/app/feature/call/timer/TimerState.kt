package app.feature.call.timer

import app.features.call.timer.TimerEvents
import app.timer.TimerCall

/**
 * The states the timer screen posts and reads back. Each one is the TimerEvents type that
 * BoostApplication handles: Idle and Reset stop the countdown, Start and Resume start it; Running,
 * Paused and Finished are what BoostApplication saves and posts while it counts.
 */
object TimerState {
    /**
     * Idle and Reset are both Stopped, so a handler matching Stopped treats them alike.
     */
    object Idle : TimerEvents.Stopped()

    object Reset : TimerEvents.Stopped()

    /**
     * Start and Resume are both Started; only their class tells them apart.
     */
    class Start(seconds: Int, name: String, phone: String, voice: Boolean, vibration: Boolean, style: Int) :
        TimerEvents.Started(seconds, name, phone, voice, vibration, style)

    class Resume(seconds: Int, name: String, phone: String, voice: Boolean, vibration: Boolean, style: Int) :
        TimerEvents.Started(seconds, name, phone, voice, vibration, style)

    /**
     * Open so TimerEvents.Tick can extend it; every Tick is therefore also a Running.
     */
    open class Running(seconds: Int, name: String, phone: String, voice: Boolean, vibration: Boolean, style: Int) :
        TimerCall(seconds, name, phone, voice, vibration, style)

    open class Paused(seconds: Int, name: String, phone: String, voice: Boolean, vibration: Boolean, style: Int) :
        TimerCall(seconds, name, phone, voice, vibration, style)

    open class Finished(seconds: Int, name: String, phone: String, voice: Boolean, vibration: Boolean, style: Int) :
        TimerCall(seconds, name, phone, voice, vibration, style)
}

/**
 * A plain TimerState that carries no countdown fields.
 */
class StopServiceEvent : app.timer.TimerState()
