/*
 * Turns the nullable strings carried in alarm extras into a Reminder with non-null defaults.
 */
package com.evtanor.lifesecretary

import com.evtanor.lifesecretary.domain.Reminder

object ReminderReceiverPayload {
    /**
     * Blank rawText becomes the title, blank repeat or review types become "NONE", null checklist
     * and note become empty, and reviewedAt passes through unchanged.
     */
    fun buildReminder(
        reminderId: String,
        title: String,
        rawText: String?,
        triggerAt: Long,
        createdAt: Long,
        repeatType: String?,
        checklistText: String? = null,
        reviewType: String? = null,
        reviewNote: String? = null,
        reviewedAt: Long? = null,
    ): Reminder = Reminder(
        id = reminderId,
        title = title,
        rawText = rawText?.takeIf { it.isNotBlank() } ?: title,
        triggerAt = triggerAt,
        createdAt = createdAt,
        repeatType = repeatType?.takeIf { it.isNotBlank() } ?: "NONE",
        checklistText = checklistText.orEmpty(),
        reviewType = reviewType?.takeIf { it.isNotBlank() } ?: "NONE",
        reviewNote = reviewNote.orEmpty(),
        reviewedAt = reviewedAt,
    )
}
