/*
 * Sync-state string constants for memories, with display labels.
 */
package com.evtanor.lifesecretary.domain

object LifeMemorySyncState {
    const val LOCAL_ONLY = "LOCAL_ONLY"
    const val SYNCED = "SYNCED"
    const val PENDING_DELETE = "PENDING_DELETE"

    fun label(syncState: String): String {
        // LOCAL_ONLY and any unknown value share the fallback label.
        return when (syncState) {
            SYNCED -> "已同步"
            PENDING_DELETE -> "待同步删除"
            else -> "仅本机 / 待同步"
        }
    }
}
