/*
 * Snapshot of the data and clock a query is evaluated against; both lists default to empty.
 */
package com.evtanor.lifesecretary.query

import com.evtanor.lifesecretary.domain.LifeMemory
import com.evtanor.lifesecretary.domain.Reminder
import java.util.TimeZone

data class ReasonerContext(
    val reminders: List<Reminder> = emptyList(),
    val memories: List<LifeMemory> = emptyList(),
    val nowMillis: Long,
    val tz: TimeZone,
)
