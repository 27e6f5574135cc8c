package com.speedmeter.core.model

/**
 * The figures of one speed test run (not a View): latency in ms (-1 when none was measured),
 * the highest sample and the average, both in bytes/s.
 */
class SpeedMeterView {

    /**
     * All three stay 0 until their setter runs; only maxSpeed can be read back.
     */
    private var netDelay = 0L
    private var maxSpeed = 0L
    private var averageSpeed = 0L

    fun setNetDelay(delay: Long) {
        netDelay = delay
    }

    fun getMaxSpeed(): Long = maxSpeed

    fun setMaxSpeed(speed: Long) {
        maxSpeed = speed
    }

    fun setAverageSpeed(speed: Long) {
        averageSpeed = speed
    }
}
