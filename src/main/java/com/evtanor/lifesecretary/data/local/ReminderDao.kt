/*
 * Room access to the reminders table: it reads all rows ordered by reminderTime ascending or one
 * row by id, counts rows, and deletes by id. All writes replace on conflict, so an existing id is
 * overwritten rather than rejected.
 */
package com.evtanor.lifesecretary.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ReminderDao {
    @Query("SELECT * FROM reminders ORDER BY reminderTime ASC")
    fun getAll(): List<ReminderEntity>

    @Query("SELECT * FROM reminders WHERE id = :id LIMIT 1")
    fun getById(id: String): ReminderEntity?

    @Query("SELECT COUNT(*) FROM reminders")
    fun count(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(reminder: ReminderEntity)

    /**
     * This behaves the same as upsertAll, since both replace rows whose id already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(reminders: List<ReminderEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertAll(reminders: List<ReminderEntity>)

    @Query("DELETE FROM reminders WHERE id = :id")
    fun deleteById(id: String)
}
