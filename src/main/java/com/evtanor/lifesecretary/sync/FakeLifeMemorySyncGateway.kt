/*
 * Acknowledges every change as successful with no network call, keeping order, operation and the
 * given time.
 */
package com.evtanor.lifesecretary.sync

class FakeLifeMemorySyncGateway : LifeMemorySyncGateway {
    override fun sync(changes: List<LifeMemorySyncChange>, now: Long): List<LifeMemorySyncAck> {
        return changes.map { change ->
            LifeMemorySyncAck(
                localId = change.localId,
                serverId = change.serverId ?: "fake-${change.localId}",
                operation = change.operation,
                syncedAt = now,
                success = true,
            )
        }
    }
}
