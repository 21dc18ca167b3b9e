package com.evtanor.lifesecretary.query

/**
 * The hour-of-day window within a resolved date range.
 *
 * [startHour] and [endHour] are 24-hour integers in 0..24, with
 * endHour >= startHour. When a query has no explicit time-of-day modifier,
 * [ALL_DAY] (0..24) is used.
 */
data class TimeSlot(
    val startHour: Int,
    val endHour: Int,
    val sourceText: String = "",
) {
    /**
     * Both bounds are inclusive, so 24 marks the end of the day. Equal hours give an empty slot.
     */
    init {
        require(startHour in 0..24) { "startHour out of range: $startHour" }
        require(endHour in 0..24) { "endHour out of range: $endHour" }
        require(endHour >= startHour) { "endHour < startHour ($startHour..$endHour)" }
    }

    companion object {
        val ALL_DAY = TimeSlot(0, 24, sourceText = "全天")
    }
}
