/*
 * Result of an availability query: the free and conflicting day labels for a slot, plus busy
 * reminders and free segments.
 */
package com.evtanor.lifesecretary.query

data class AvailabilityHit(
    val rangeLabel: String,
    val slotLabel: String,
    val freeDayLabels: List<String>,
    val conflictDayLabels: List<String>,
    val originalQuery: String,
    val busyEntries: List<ReminderHit> = emptyList(),
    val freeSegments: Map<String, List<Pair<Long, Long>>> = emptyMap(),
)
