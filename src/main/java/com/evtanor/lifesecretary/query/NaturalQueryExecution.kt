/*
 * Turns raw query text into an Answer: the planner builds a plan from the text, clock and time
 * zone, the reasoner evaluates that plan against the context, and the composer renders the result.
 * The plan's class name becomes the answer kind.
 */
package com.evtanor.lifesecretary.query

object NaturalQueryExecution {

    fun execute(rawText: String, ctx: ReasonerContext): Answer {
        val plan = NaturalQueryPlanner.plan(rawText, ctx.nowMillis, ctx.tz)
        val result = NaturalQueryReasoner.reason(plan, ctx)
        val narrative = when (result) {
            is ReasonerResult.AvailabilityPayload -> {
                // The cast expects an AvailabilityPayload only for an Availability plan; any other
                // plan type here throws ClassCastException.
                val avail = plan as NaturalQueryPlan.Availability
                NaturalQueryAnswerComposer.composeAvailability(avail, result.hit)
            }
            is ReasonerResult.Hits -> NaturalQueryAnswerComposer.compose(plan, result.hits, rawText)
            ReasonerResult.NoHits -> NaturalQueryAnswerComposer.compose(plan, emptyList(), rawText)
        }
        val kind = plan::class.java.simpleName ?: "Unknown"
        return Answer(narrative, kind, true)
    }
}
