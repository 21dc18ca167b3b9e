/*
 * Counts and a user-facing message summarising one life-memory sync run.
 */
package com.evtanor.lifesecretary.sync

data class LifeMemorySyncReport(
    val pendingCount: Int,
    val uploadedCount: Int,
    val deletedCount: Int,
    val skippedCount: Int,
    val message: String,
)
