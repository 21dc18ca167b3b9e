/*
 * Reminder title, trigger timestamp and repeat type, defaulting to NONE.
 */
package com.evtanor.lifesecretary.domain

data class ParsedReminder(
    val title: String,
    val triggerAt: Long,
    val repeatType: String = "NONE"
)
