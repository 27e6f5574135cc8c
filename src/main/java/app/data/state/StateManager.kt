package app.data.state

/** The home screen's clean state; the junk clean sets it to 0 (cleaned). */
class StateManager private constructor() {
    /**
     * Starts at 1 on every process start; nothing stores it, so a restart resets it.
     */
    private var state = 1

    fun setState(value: Int) {
        state = value
    }

    fun getState(): Int = state

    companion object {
        private val INSTANCE = StateManager()

        fun getInstance(): StateManager = INSTANCE
    }
}
