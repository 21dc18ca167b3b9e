package com.evtanor.lifesecretary.data.local

import com.evtanor.lifesecretary.domain.ChecklistItem
import com.evtanor.lifesecretary.domain.ChecklistSource
import com.evtanor.lifesecretary.domain.Reminder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Defaults match what fromDomain writes for an empty reminder: "NONE" types and "[]" for no
 * checklist items.
 */
data class ReminderEntity(
    val id: String,
    val title: String,
    val rawText: String,
    val triggerAt: Long,
    val createdAt: Long,
    val repeatType: String = "NONE",
    val checklistText: String = "",
    val checklistItemsJson: String = "[]",
    val reviewType: String = "NONE",
    val reviewNote: String = "",
    val reviewedAt: Long? = null
) {
    fun toDomain(): Reminder = Reminder(
        id = id,
        title = title,
        rawText = rawText,
        triggerAt = triggerAt,
        createdAt = createdAt,
        repeatType = repeatType.ifBlank { "NONE" },
        checklistText = checklistText,
        checklistItems = decodeChecklistItems(checklistItemsJson),
        reviewType = reviewType.ifBlank { "NONE" },
        reviewNote = reviewNote,
        reviewedAt = reviewedAt
    )

    companion object {
        fun fromDomain(reminder: Reminder): ReminderEntity = ReminderEntity(
            id = reminder.id,
            title = reminder.title,
            rawText = reminder.rawText,
            triggerAt = reminder.triggerAt,
            createdAt = reminder.createdAt,
            repeatType = reminder.repeatType.ifBlank { "NONE" },
            checklistText = reminder.checklistText,
            checklistItemsJson = encodeChecklistItems(reminder.checklistItems),
            reviewType = reminder.reviewType.ifBlank { "NONE" },
            reviewNote = reminder.reviewNote,
            reviewedAt = reminder.reviewedAt
        )

        private fun encodeChecklistItems(items: List<ChecklistItem>): String {
            val array = JSONArray()
            items.forEach { item ->
                array.put(
                    JSONObject().apply {
                        put("id", item.id)
                        put("name", item.name)
                        put("checked", item.checked)
                        // The source is stored by its enum constant name, because decoding looks
                        // it up again with valueOf.
                        put("source", item.source.name)
                    }
                )
            }
            // An empty list encodes as "[]", the same as the field default.
            return array.toString()
        }

        // Malformed JSON yields an empty list; an unknown source falls back to USER.
        private fun decodeChecklistItems(json: String): List<ChecklistItem> {
            // A blank string returns at once without calling the JSON parser.
            if (json.isBlank()) return emptyList()
            // One bad element, such as a number where an object is expected, makes getJSONObject
            // throw and discards every item, not only that element.
            return runCatching {
                val array = JSONArray(json)
                (0 until array.length()).map { index ->
                    val item = array.getJSONObject(index)
                    ChecklistItem(
                        id = item.optLong("id"),
                        name = item.optString("name"),
                        checked = item.optBoolean("checked", false),
                        source = runCatching {
                            ChecklistSource.valueOf(item.optString("source", ChecklistSource.USER.name))
                        }.getOrDefault(ChecklistSource.USER)
                    )
                }
            }.getOrDefault(emptyList())
        }
    }
}
