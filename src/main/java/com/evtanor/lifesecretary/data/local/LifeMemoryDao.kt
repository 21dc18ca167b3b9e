/*
 * Room access to the life_memories table: the recent and count queries skip rows whose deletedAt
 * is set, while getById and the sync queries also return such rows. Every insert replaces any row
 * that has the same id.
 */
package com.evtanor.lifesecretary.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface LifeMemoryDao {
    /**
     * Newest happenedAt comes first, and ties fall back to the latest updatedAt and then id, so
     * rows with equal timestamps still come back in a fixed order under the limit.
     */
    @Query(
        """
        SELECT *
        FROM life_memories
        WHERE deletedAt IS NULL
        ORDER BY happenedAt DESC, updatedAt DESC, id ASC
        LIMIT :limit
        """
    )
    fun getRecent(limit: Int): List<LifeMemoryEntity>

    @Query("SELECT COUNT(*) FROM life_memories WHERE deletedAt IS NULL")
    fun countActiveMemories(): Int

    @Query("SELECT * FROM life_memories WHERE id = :id LIMIT 1")
    fun getById(id: String): LifeMemoryEntity?

    @Query("SELECT * FROM life_memories WHERE syncState IN ('LOCAL_ONLY', 'PENDING_SYNC') ORDER BY updatedAt ASC")
    fun getPendingSync(): List<LifeMemoryEntity>

    /**
     * REPLACE resolves a primary-key clash by removing the old row and writing the new one, so
     * saving an existing id overwrites every column.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(memory: LifeMemoryEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertAll(memories: List<LifeMemoryEntity>)

    @Query("SELECT COUNT(*) FROM life_memories WHERE syncState IN ('LOCAL_ONLY', 'PENDING_SYNC')")
    fun pendingSyncCount(): Int

    /**
     * The row leaves the table for good, unlike rows marked by deletedAt, which stay in place and
     * are only hidden from getRecent and the count.
     */
    @Query("DELETE FROM life_memories WHERE id = :id")
    fun hardDeleteById(id: String)
}
