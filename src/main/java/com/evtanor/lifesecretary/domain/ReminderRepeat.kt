/*
 * Repeat-type constants with a recurrence test and display labels.
 */
package com.evtanor.lifesecretary.domain

object ReminderRepeat {
    const val NONE = "NONE"
    const val DAILY = "DAILY"
    const val WEEKLY = "WEEKLY"

    /**
     * Unknown strings count as non-recurring and get the no-repeat label.
     */
    fun isRecurring(repeatType: String): Boolean = repeatType == DAILY || repeatType == WEEKLY
    fun label(repeatType: String): String = when (repeatType) {
        DAILY -> "每天"
        WEEKLY -> "每周"
        else -> "不重复"
    }
}
