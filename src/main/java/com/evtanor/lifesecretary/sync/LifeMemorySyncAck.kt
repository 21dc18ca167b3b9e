/*
 * Reports one change's sync outcome: ids, operation, time and success.
 */
package com.evtanor.lifesecretary.sync

data class LifeMemorySyncAck(
    val localId: String,
    val serverId: String?,
    val operation: String,
    val syncedAt: Long,
    val success: Boolean,
)
