package lib.record.store

/**
 * Holds the latest speed shown by the speed test (MB/s), for the whole process.
 */
class SpeedSaver private constructor() {

    /**
     * Reads 0 until the first updateSpeed call; only updateSpeed writes it.
     */
    var speed = 0f
        private set

    fun updateSpeed(speed: Float) {
        this.speed = speed
    }

    companion object {
        private val instance = SpeedSaver()

        fun get(): SpeedSaver = instance
    }
}
