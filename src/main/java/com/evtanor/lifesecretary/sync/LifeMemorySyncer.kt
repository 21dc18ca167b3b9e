/*
 * Pushes locally pending life-memory changes to a sync gateway and reconciles the local store from
 * its acknowledgements. syncNow reads pending rows from the dao and hard-deletes deletions that
 * never got a server id. It sends the rest as change records, then hard-deletes rows whose
 * successful ack is a DELETE and marks the other acknowledged rows SYNCED. Rows without a
 * successful ack stay pending for a later run. Failures come back as a report instead of being
 * thrown, and unauthorized errors are also passed to the callback.
 */
package com.evtanor.lifesecretary.sync

import com.evtanor.lifesecretary.data.local.LifeMemoryDao
import com.evtanor.lifesecretary.data.local.LifeMemoryEntity
import java.io.IOException

class LifeMemorySyncer(
    private val dao: LifeMemoryDao,
    private val gatewayProvider: () -> LifeMemorySyncGateway,
    private val onUnauthorized: (String) -> Unit = {},
) {

    // Re-evaluated on every read, so a sync uses whatever gateway the provider returns at that
    // moment.
    private val gateway: LifeMemorySyncGateway
        get() = gatewayProvider()

    fun pendingCount(): Int = dao.pendingSyncCount()

    fun syncNow(now: Long = System.currentTimeMillis()): LifeMemorySyncReport {
        val pending = dao.getPendingSync()
        // With nothing pending, returns an all-zero report without touching the gateway.
        if (pending.isEmpty()) {
            return LifeMemorySyncReport(
                pendingCount = 0,
                uploadedCount = 0,
                deletedCount = 0,
                skippedCount = 0,
                message = "没有待同步的生活记忆",
            )
        }

        // Deleted entries that never reached the server are removed locally without uploading.
        val localOnlyDeleted = pending.filter { it.deletedAt != null && it.serverId.isNullOrBlank() }
        localOnlyDeleted.forEach { dao.hardDeleteById(it.id) }

        // Same predicate as above, negated, so each pending row lands in exactly one of the two
        // lists.
        val syncCandidates = pending.filterNot { it.deletedAt != null && it.serverId.isNullOrBlank() }
        val payload = syncCandidates.map { it.toSyncChange() }
        val acks = try {
            when {
                // The payload is empty when every pending row was a local-only deletion, so no
                // network call is made.
                payload.isEmpty() -> emptyList()
                else -> gateway.sync(payload, now)
            }
        } catch (error: Throwable) {
            // runCatching keeps a failing callback from replacing the failure report below.
            if (error is UnauthorizedException) {
                runCatching { onUnauthorized(error.reason) }
            }
            // Local-only deletions were already applied, so they still count as deleted and
            // everything else counts as skipped; for example, 5 pending with 2 local-only gives
            // deleted 2 and skipped 3.
            return LifeMemorySyncReport(
                pendingCount = pending.size,
                uploadedCount = 0,
                deletedCount = localOnlyDeleted.size,
                skippedCount = pending.size - localOnlyDeleted.size,
                message = "同步失败：${error.userFacingFailureMessage()}",
            )
        }

        // Failed acks are dropped so those rows stay pending; associateBy keeps the last ack for a
        // repeated localId.
        val successAckMap = acks.filter { it.success }.associateBy { it.localId }
        val upserts = mutableListOf<LifeMemoryEntity>()
        var deletedCount = localOnlyDeleted.size
        // Example: 5 pending, 1 local-only and 3 successful acks gives 1 skipped.
        val skippedCount = pending.size - localOnlyDeleted.size - successAckMap.size

        for (entity in syncCandidates) {
            val ack = successAckMap[entity.id]
            if (ack == null) {
                continue
            }
            // The ack's operation, not the entity's state, decides between delete and update.
            if (ack.operation == "DELETE") {
                dao.hardDeleteById(entity.id)
                deletedCount++
            } else {
                upserts += entity.copy(
                    syncState = "SYNCED",
                    serverId = ack.serverId ?: entity.serverId,
                    lastSyncedAt = ack.syncedAt,
                )
            }
        }
        if (upserts.isNotEmpty()) {
            dao.upsertAll(upserts)
        }

        return LifeMemorySyncReport(
            pendingCount = pending.size,
            uploadedCount = upserts.size,
            deletedCount = deletedCount,
            skippedCount = skippedCount,
            message = "同步完成：上传 ${upserts.size} 条，删除 $deletedCount 条，跳过 $skippedCount 条",
        )
    }

    // Unauthorized errors and messages with the login-expired prefix share one text; a blank
    // message gets a network text for IOException and a generic one otherwise; any other message
    // is shown as is.
    private fun Throwable.userFacingFailureMessage(): String {
        if (this is UnauthorizedException) return "登录已失效，请重新登录"
        val raw = message.orEmpty()
        return when {
            raw.isBlank() && this is IOException -> "网络不可用或同步服务不可达，稍后重试"
            raw.isBlank() -> "未知错误"
            raw.startsWith("登录已失效") -> "登录已失效，请重新登录"
            else -> raw
        }
    }

    private fun LifeMemoryEntity.toSyncChange(): LifeMemorySyncChange {
        // A row is sent as DELETE if it has deletedAt or its state is PENDING_DELETE.
        val operation = if (deletedAt != null || syncState == "PENDING_DELETE") "DELETE" else "UPSERT"
        return LifeMemorySyncChange(
            localId = id,
            serverId = serverId,
            operation = operation,
            content = content,
            happenedAt = happenedAt,
            createdAt = createdAt,
            updatedAt = updatedAt,
            sourceType = sourceType,
            linkedReminderId = linkedReminderId,
            deletedAt = deletedAt,
        )
    }
}
