/*
 * Lists where a checklist item came from: system, user or habit.
 */
package com.evtanor.lifesecretary.domain

enum class ChecklistSource {
    SYSTEM,
    USER,
    HABIT
}
