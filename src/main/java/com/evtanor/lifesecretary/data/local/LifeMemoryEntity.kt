/*
 * Room row for life_memories and its two-way mapping to the domain LifeMemory. Both directions
 * copy every field unchanged, except that a blank sourceType or syncState is replaced by MANUAL or
 * LOCAL_ONLY. The sync queries in LifeMemoryDao match syncState by text, so a row that had a blank
 * state still counts as unsynced.
 */
package com.evtanor.lifesecretary.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evtanor.lifesecretary.domain.LifeMemory

/**
 * These defaults match the column defaults created in MIGRATION_4_5, so a row built here and a row
 * given defaults by SQLite hold the same values.
 */
@Entity(tableName = "life_memories")
data class LifeMemoryEntity(
    @PrimaryKey
    val id: String,
    val content: String,
    val happenedAt: Long,
    val createdAt: Long,
    val updatedAt: Long,
    val sourceType: String = "MANUAL",
    val linkedReminderId: String? = null,
    val syncState: String = "LOCAL_ONLY",
    val serverId: String? = null,
    val lastSyncedAt: Long? = null,
    val deletedAt: Long? = null
) {
    /**
     * ifBlank also catches text that is only whitespace. For example, a syncState of "  " maps to
     * LOCAL_ONLY, and an empty sourceType maps to MANUAL.
     */
    fun toDomain(): LifeMemory = LifeMemory(
        id = id,
        content = content,
        happenedAt = happenedAt,
        createdAt = createdAt,
        updatedAt = updatedAt,
        sourceType = sourceType.ifBlank { "MANUAL" },
        linkedReminderId = linkedReminderId,
        syncState = syncState.ifBlank { "LOCAL_ONLY" },
        serverId = serverId,
        lastSyncedAt = lastSyncedAt,
        deletedAt = deletedAt
    )

    companion object {
        fun fromDomain(memory: LifeMemory): LifeMemoryEntity = LifeMemoryEntity(
            id = memory.id,
            content = memory.content,
            happenedAt = memory.happenedAt,
            createdAt = memory.createdAt,
            updatedAt = memory.updatedAt,
            sourceType = memory.sourceType.ifBlank { "MANUAL" },
            linkedReminderId = memory.linkedReminderId,
            syncState = memory.syncState.ifBlank { "LOCAL_ONLY" },
            serverId = memory.serverId,
            lastSyncedAt = memory.lastSyncedAt,
            deletedAt = memory.deletedAt
        )
    }
}
