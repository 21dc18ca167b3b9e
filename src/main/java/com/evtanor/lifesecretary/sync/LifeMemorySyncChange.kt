/*
 * Describes one record change for a sync gateway: content, timestamps, source, linked reminder,
 * deletion time.
 */
package com.evtanor.lifesecretary.sync

data class LifeMemorySyncChange(
    val localId: String,
    val serverId: String?,
    val operation: String,
    val content: String,
    val happenedAt: Long,
    val createdAt: Long,
    val updatedAt: Long,
    val sourceType: String,
    val linkedReminderId: String?,
    val deletedAt: Long?,
)
