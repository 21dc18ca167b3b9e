/*
 * Immutable record of a remembered event, with timestamps, origin, optional reminder link and sync
 * metadata.
 */
package com.evtanor.lifesecretary.domain

data class LifeMemory(
    val id: String,
    val content: String,
    val happenedAt: Long,
    val createdAt: Long,
    val updatedAt: Long,
    val sourceType: String = LifeMemorySource.MANUAL,
    val linkedReminderId: String? = null,
    val syncState: String = LifeMemorySyncState.LOCAL_ONLY,
    val serverId: String? = null,
    val lastSyncedAt: Long? = null,
    val deletedAt: Long? = null
) {
    /**
     * A non-null deletedAt marks the record deleted while keeping it.
     */
    val isDeleted: Boolean
        get() = deletedAt != null
}
