/*
 * Keeps a JSON copy of upcoming reminders in device-protected shared preferences, so they can be
 * read after a reboot before the user unlocks the device. Every write rebuilds the whole array
 * under one key. upsert and delete load the stored list, change it in memory and pass it to
 * replaceAll, which drops any reminder whose triggerAt is not after the current time.
 * loadFutureReminders filters by time again when reading, since stored reminders may have passed
 * after they were written.
 */
package com.evtanor.lifesecretary.platform

import android.content.Context
import com.evtanor.lifesecretary.domain.Reminder
import org.json.JSONArray
import org.json.JSONObject

class DirectBootReminderStore(context: Context) {
    /**
     * Device-protected storage is available before first unlock, while the default
     * credential-protected storage is not.
     */
    private val preferences = context
        .createDeviceProtectedStorageContext()
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun replaceAll(reminders: List<Reminder>) {
        val now = System.currentTimeMillis()
        val json = JSONArray()
        // Kept only if triggerAt is strictly after now, so a reminder due exactly now is dropped.
        reminders
            .filter { it.triggerAt > now }
            .forEach { reminder ->
                json.put(
                    JSONObject().apply {
                        put("id", reminder.id)
                        put("title", reminder.title)
                        put("rawText", reminder.rawText)
                        put("triggerAt", reminder.triggerAt)
                        put("createdAt", reminder.createdAt)
                        // A blank repeatType is stored as "NONE", so the loader never sees a blank
                        // value.
                        put("repeatType", reminder.repeatType.ifBlank { "NONE" })
                        put("checklistText", reminder.checklistText)
                        put("reviewType", reminder.reviewType.ifBlank { "NONE" })
                        put("reviewNote", reminder.reviewNote)
                        // The key is written only when reviewedAt is non-null, and the loader uses
                        // the key's presence to restore null.
                        reminder.reviewedAt?.let { put("reviewedAt", it) }
                    }
                )
            }
        // apply() commits asynchronously, and the single string replaces the previous list
        // entirely.
        preferences.edit().putString(PREFS_KEY_REMINDERS, json.toString()).apply()
    }

    fun upsert(reminder: Reminder) {
        // Removes any entry with the same id and appends the new one. If the new reminder is
        // already past, replaceAll drops it, so the call then acts like a delete.
        replaceAll(loadReminders().filterNot { it.id == reminder.id } + reminder)
    }

    fun delete(reminderId: String) {
        replaceAll(loadReminders().filterNot { it.id == reminderId })
    }

    fun loadFutureReminders(): List<Reminder> {
        val now = System.currentTimeMillis()
        return loadReminders().filter { it.triggerAt > now }
    }

    private fun loadReminders(): List<Reminder> {
        // A missing key falls back to an empty array, so the result is an empty list.
        val json = JSONArray(preferences.getString(PREFS_KEY_REMINDERS, "[]") ?: "[]")
        return buildList {
            for (index in 0 until json.length()) {
                // Non-object entries and entries with a missing or blank id are skipped. A missing
                // title gets a fixed default, rawText falls back to the title, and a missing
                // triggerAt or createdAt reads as 0.
                val item = json.optJSONObject(index) ?: continue
                val id = item.optString("id")
                if (id.isBlank()) continue
                add(
                    Reminder(
                        id = id,
                        title = item.optString("title", "提醒"),
                        rawText = item.optString("rawText", item.optString("title", "提醒")),
                        triggerAt = item.optLong("triggerAt"),
                        createdAt = item.optLong("createdAt"),
                        repeatType = item.optString("repeatType", "NONE").ifBlank {
                            "NONE"
                        },
                        checklistText = item.optString("checklistText", ""),
                        reviewType = item.optString("reviewType", "NONE").ifBlank {
                            "NONE"
                        },
                        reviewNote = item.optString("reviewNote", ""),
                        reviewedAt = if (item.has("reviewedAt")) item.optLong("reviewedAt") else null
                    )
                )
            }
        }
    }

    companion object {
        private const val PREFS_NAME = "direct_boot_reminders"
        private const val PREFS_KEY_REMINDERS = "reminders"
    }
}
