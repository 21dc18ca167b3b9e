/*
 * Kinds of time resolution; each ReminderDraft holds one, even when its time is null.
 */
package com.evtanor.lifesecretary.domain

enum class TimeResolution {
    ABSOLUTE,
    RELATIVE,
    DAILY,
    WEEKLY,
    NONE
}
