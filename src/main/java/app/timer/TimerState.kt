package app.timer

/**
 * Base of every timer state and event: what TimerStore saves and what the timer screen and
 * BoostApplication post to each other (app.feature.call.timer.TimerState,
 * app.features.call.timer.TimerEvents).
 */
abstract class TimerState {
    companion object {
        /**
         * Each read returns app.feature.call.timer.TimerState.Idle. The base class has no idle
         * state of its own.
         */
        val Idle: TimerState
            get() = app.feature.call.timer.TimerState.Idle
    }
}

/**
 * A state that carries the remaining seconds and the call to show at zero.
 */
abstract class TimerCall(
    val seconds: Int,
    private val callerName: String,
    private val phone: String,
    private val enableVoice: Boolean,
    private val enableVibration: Boolean,
    private val style: Int
) : TimerState() {
    /**
     * These getters return the constructor values unchanged. The seconds are not counted down
     * here.
     */
    fun getRemainingSeconds(): Int = seconds
    fun getName(): String = callerName
    fun getPhone(): String = phone
    fun getEnableVoice(): Boolean = enableVoice
    fun getEnableVibration(): Boolean = enableVibration
    fun getType(): Int = style
}
