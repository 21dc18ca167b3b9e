/*
 * Outcome of reasoning: nothing found, one availability hit, or a list of reminder hits.
 */
package com.evtanor.lifesecretary.query

sealed class ReasonerResult {
    object NoHits : ReasonerResult()
    data class AvailabilityPayload(val hit: AvailabilityHit) : ReasonerResult()
    data class Hits(val hits: List<ReminderHit>) : ReasonerResult()
}
