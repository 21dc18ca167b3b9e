package com.evtanor.lifesecretary.query

/**
 * The resolved time window expressed by a natural-language query.
 *
 * [endMillis] must not be before [startMillis]. [sourceText] carries the
 * fragment of the user's input that was matched.
 */
data class TimeRange(
    val startMillis: Long,
    val endMillis: Long,
    val slot: TimeSlot = TimeSlot.ALL_DAY,
    val granularity: Granularity = Granularity.OPEN_ENDED,
    val sourceText: String = "",
) {
    /**
     * Equal start and end are allowed, giving a zero-length range; a reversed range throws
     * IllegalArgumentException.
     */
    init {
        require(endMillis >= startMillis) {
            "TimeRange requires endMillis >= startMillis (got $startMillis..$endMillis)"
        }
    }

    enum class Granularity {
        DAY, WEEK, MONTH, YEAR, OPEN_ENDED,
    }
}
