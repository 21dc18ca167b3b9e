/*
 * Copies reminders once from a JSON array kept in SharedPreferences into the reminder DAO, then
 * records a flag so that later calls return at once. Entries that are not objects or that lack a
 * non-blank id are skipped. A missing title falls back to a fixed default, a missing rawText falls
 * back to the title, and missing timestamps become 0.
 */
package com.evtanor.lifesecretary.data

import android.content.Context
import android.content.SharedPreferences
import com.evtanor.lifesecretary.data.local.ReminderDao
import com.evtanor.lifesecretary.data.local.ReminderEntity
import org.json.JSONArray

class LegacyReminderImporter(
    context: Context,
    private val dao: ReminderDao
) {
    private val preferences: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun importIfNeeded() {
        // Once this flag is set, no later call reads the preferences array again.
        if (preferences.getBoolean(PREFS_KEY_ROOM_MIGRATION_DONE, false)) return

        val legacyJson = preferences.getString(PREFS_KEY_REMINDERS, "[]") ?: "[]"
        // Malformed text makes JSONArray throw here, before the flag is written.
        val legacyArray = JSONArray(legacyJson)
        val legacyReminders = buildList {
            for (index in 0 until legacyArray.length()) {
                val item = legacyArray.optJSONObject(index) ?: continue
                val id = item.optString("id")
                    .takeIf { it.isNotBlank() }
                    ?: continue
                add(
                    ReminderEntity(
                        id = id,
                        title = item.optString("title", "提醒"),
                        rawText = item.optString("rawText", item.optString("title", "提醒")),
                        triggerAt = item.optLong("triggerAt"),
                        createdAt = item.optLong("createdAt"),
                    )
                )
            }
        }

        // Rows are inserted only into an empty table, so existing rows are never overwritten. The
        // flag below is set even when nothing is inserted, so the skipped data is never tried
        // again.
        if (dao.count() == 0 && legacyReminders.isNotEmpty()) {
            dao.insertAll(legacyReminders)
        }

        // apply writes the flag asynchronously.
        preferences.edit()
            .putBoolean(PREFS_KEY_ROOM_MIGRATION_DONE, true)
            .apply()
    }

    companion object {
        private const val PREFS_NAME = "life_secretary_reminders"
        private const val PREFS_KEY_REMINDERS = "reminders"
        private const val PREFS_KEY_ROOM_MIGRATION_DONE = "room_migration_done"
    }
}
