/*
 * Answers a raw text query by packing reminders, memories, the current time and a time zone into a
 * ReasonerContext and delegating to NaturalQueryExecution.execute.
 */
package com.evtanor.lifesecretary.query

import com.evtanor.lifesecretary.domain.LifeMemory
import com.evtanor.lifesecretary.domain.Reminder
import java.util.TimeZone

object QueryRouter {

    fun route(
        rawText: String,
        reminders: List<Reminder>,
        memories: List<LifeMemory>,
        nowMillis: Long,
        tz: TimeZone = TimeZone.getTimeZone("Asia/Shanghai"),
    ): Answer {
        val ctx = ReasonerContext(
            reminders = reminders,
            memories = memories,
            nowMillis = nowMillis,
            tz = tz,
        )
        return NaturalQueryExecution.execute(rawText, ctx)
    }
}
