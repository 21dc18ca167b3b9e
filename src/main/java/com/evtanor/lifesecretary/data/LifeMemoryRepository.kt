/*
 * Runs every life-memory DAO or syncer call on the supplied executor, then posts the result or
 * completion callback to the main thread. Callers therefore receive results on the UI thread, only
 * after the background work has finished. Deleting a memory is soft: the row is rewritten with a
 * PENDING_DELETE sync state and a deletedAt time instead of being removed.
 */
package com.evtanor.lifesecretary.data

import android.os.Handler
import android.os.Looper
import com.evtanor.lifesecretary.data.local.LifeMemoryDao
import com.evtanor.lifesecretary.data.local.LifeMemoryEntity
import com.evtanor.lifesecretary.domain.LifeMemory
import com.evtanor.lifesecretary.sync.LifeMemorySyncReport
import com.evtanor.lifesecretary.sync.LifeMemorySyncer
import java.util.concurrent.ExecutorService

class LifeMemoryRepository(
    private val dao: LifeMemoryDao,
    private val syncer: LifeMemorySyncer,
    private val executor: ExecutorService
) {
    /**
     * This is bound to the main looper, so every callback posted through it runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadMemories(limit: Int = 20, onLoaded: (List<LifeMemory>) -> Unit) {
        executor.execute {
            val memories = dao.getRecent(limit).map { it.toDomain() }
            mainHandler.post { onLoaded(memories) }
        }
    }

    fun saveMemory(memory: LifeMemory, onSaved: () -> Unit) {
        executor.execute {
            dao.upsert(LifeMemoryEntity.fromDomain(memory))
            mainHandler.post { onSaved() }
        }
    }

    fun deleteMemory(memory: LifeMemory, onDeleted: () -> Unit) {
        // The time is read on the caller's thread before the work is queued, so updatedAt and
        // deletedAt hold the same value.
        val now = System.currentTimeMillis()
        val deletingMemory = memory.copy(
            updatedAt = now,
            syncState = "PENDING_DELETE",
            deletedAt = now
        )

        executor.execute {
            // An upsert, not a delete, keeps the row in the DAO with its pending-delete state.
            dao.upsert(LifeMemoryEntity.fromDomain(deletingMemory))
            mainHandler.post { onDeleted() }
        }
    }

    fun syncNow(onComplete: (LifeMemorySyncReport) -> Unit) {
        executor.execute {
            // The sync runs synchronously on the executor thread, and the report reaches the
            // caller only when it ends.
            val report = syncer.syncNow()
            mainHandler.post { onComplete(report) }
        }
    }

    fun pendingSyncCount(onLoaded: (Int) -> Unit) {
        executor.execute {
            val count = syncer.pendingCount()
            mainHandler.post { onLoaded(count) }
        }
    }

    fun loadActiveMemoriesCount(onLoaded: (Int) -> Unit) {
        executor.execute {
            val count = dao.countActiveMemories()
            mainHandler.post { onLoaded(count) }
        }
    }

    fun loadAllMemoriesForQuery(onLoaded: (List<LifeMemory>) -> Unit) {
        executor.execute {
            // The limit is fixed at 200 here, while loadMemories defaults to 20.
            val memories = dao.getRecent(200).map { it.toDomain() }
            mainHandler.post { onLoaded(memories) }
        }
    }
}
