/*
 * Pairs an extracted primary task with its entity and an optional reminder time.
 */
package com.evtanor.lifesecretary.transaction

data class ReminderUnderstanding(
    val primaryTask: PrimaryTaskV2,
    val entity: TaskEntity,
    val timeMillis: Long?,
)
