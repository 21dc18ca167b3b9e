/*
 * Runs reminder DAO work on the supplied executor, and every path calls the legacy importer before
 * touching the DAO. Whichever call runs first therefore migrates the old preferences data. Methods
 * whose names end in InBackground, and loadAllRemindersForQuery, invoke their callbacks directly
 * on the executor thread. The other methods post their callbacks to the main thread.
 */
package com.evtanor.lifesecretary.data

import android.os.Handler
import android.os.Looper
import com.evtanor.lifesecretary.data.local.ReminderDao
import com.evtanor.lifesecretary.data.local.ReminderEntity
import com.evtanor.lifesecretary.domain.Reminder
import java.util.concurrent.ExecutorService

class ReminderRepository(
    private val dao: ReminderDao,
    private val importer: LegacyReminderImporter,
    private val executor: ExecutorService
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadReminders(onLoaded: (List<Reminder>) -> Unit) {
        executor.execute {
            val reminders = loadRemindersBlocking()
            mainHandler.post { onLoaded(reminders) }
        }
    }

    /**
     * onLoaded runs on the executor thread, so it must not touch views.
     */
    fun loadRemindersInBackground(onLoaded: (List<Reminder>) -> Unit) {
        executor.execute {
            onLoaded(loadRemindersBlocking())
        }
    }

    fun loadReminderByIdInBackground(id: String, onLoaded: (Reminder?) -> Unit) {
        executor.execute {
            importer.importIfNeeded()
            onLoaded(dao.getById(id)?.toDomain())
        }
    }

    /**
     * Blocks on the import and the query, so only executor tasks call this.
     */
    private fun loadRemindersBlocking(): List<Reminder> {
        importer.importIfNeeded()
        return dao.getAll().map { it.toDomain() }
    }

    fun saveReminder(reminder: Reminder, onSaved: () -> Unit) {
        // The identity transform stores the reminder unchanged.
        saveReminder(reminder, { it }, onSaved)
    }

    fun saveReminder(
        reminder: Reminder,
         transform: (Reminder) -> Reminder,
        onSaved: () -> Unit
    ) {
        executor.execute {
            importer.importIfNeeded()
            // The transform runs on the executor thread after the import, and its result, not the
            // passed reminder, is what gets stored.
            val finalReminder = transform(reminder)
            dao.upsert(ReminderEntity.fromDomain(finalReminder))
            mainHandler.post { onSaved() }
        }
    }

    /**
     * onSaved is optional and, if given, runs on the executor thread.
     */
    fun saveReminderInBackground(reminder: Reminder, onSaved: (() -> Unit)? = null) {
        executor.execute {
            importer.importIfNeeded()
            dao.upsert(ReminderEntity.fromDomain(reminder))
            onSaved?.invoke()
        }
    }

    fun saveRemindersInBackground(reminders: List<Reminder>, onSaved: (() -> Unit)? = null) {
        executor.execute {
            importer.importIfNeeded()
            dao.upsertAll(reminders.map { ReminderEntity.fromDomain(it) })
            onSaved?.invoke()
        }
    }

    fun deleteReminder(reminder: Reminder, onDeleted: () -> Unit) {
        executor.execute {
            importer.importIfNeeded()
            // The row is removed by id, unlike the soft delete used for memories.
            dao.deleteById(reminder.id)
            mainHandler.post { onDeleted() }
        }
    }

    /**
     * This behaves like loadRemindersInBackground, with the callback on the executor thread.
     */
    fun loadAllRemindersForQuery(onLoaded: (List<Reminder>) -> Unit) {
        executor.execute {
            onLoaded(loadRemindersBlocking())
        }
    }
}
