/*
 * Validated hour-and-minute time of day, convertible to and from minutes since midnight.
 */
package com.evtanor.lifesecretary.domain

data class ClockTime(
    val hour: Int,
    val minute: Int
) {
    init {
        require(hour in 0..23) { "hour must be between 0 and 23" }
        require(minute in 0..59) { "minute must be between 0 and 59" }
    }

    fun toMinutesSinceMidnight(): Int = hour * 60 + minute

    /**
     * Zero-pads, e.g. hour 8 minute 5 shows as 08:05.
     */
    fun displayText(): String = "%02d:%02d".format(hour, minute)

    companion object {
        fun fromMinutesSinceMidnight(minutes: Int): ClockTime {
            // Clamps input, e.g. 1500 becomes 1439 (23:59) and -5 becomes 0.
            val normalized = minutes.coerceIn(0, 24 * 60 - 1)
            return ClockTime(
                hour = normalized / 60,
                minute = normalized % 60
            )
        }
    }
}
