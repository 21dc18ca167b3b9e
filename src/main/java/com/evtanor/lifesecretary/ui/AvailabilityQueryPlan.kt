package com.evtanor.lifesecretary.ui

/**
 * An availability query resolved by [AvailabilityQueryPolicy]: the window
 * [startMillis, endMillis), the slot hours [targetHourStart, targetHourEnd) and, for a single-day
 * query, the Calendar weekday asked about.
 */
data class AvailabilityQueryPlan(
    val queryType: QueryType,
    val startMillis: Long,
    val endMillis: Long,
    val targetHourStart: Int,
    val targetHourEnd: Int,
    val targetWeekday: Int?,
    val displayRange: String,
) {
    enum class QueryType { AVAILABILITY }
}
