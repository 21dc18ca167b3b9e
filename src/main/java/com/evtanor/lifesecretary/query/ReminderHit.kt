/*
 * One scored match with a title and detail, optionally linked to a Reminder or LifeMemory; both
 * links default to null.
 */
package com.evtanor.lifesecretary.query

import com.evtanor.lifesecretary.domain.LifeMemory
import com.evtanor.lifesecretary.domain.Reminder

data class ReminderHit(
    val source: HitSource,
    val score: Int,
    val title: String,
    val detail: String,
    val reminder: Reminder? = null,
    val memory: LifeMemory? = null,
)
