/*
 * Represents a question as one of nine sealed variants, each carrying the fields its kind of
 * lookup needs plus the query text; a when over the type can be exhaustive without an else.
 */
package com.evtanor.lifesecretary.query

sealed class NaturalQueryPlan {
    /**
     * Every variant overrides this, so the text is readable without matching on the subtype.
     */
    abstract val originalQuery: String

    data class LocatePerson(
        val entity: QueryEntity.Person,
        override val originalQuery: String,
    ) : NaturalQueryPlan()

    data class LocateItem(
        val entity: QueryEntity.Item,
        override val originalQuery: String,
    ) : NaturalQueryPlan()

    /**
     * The time range is nullable here and in CrossSourceQuery, unlike ScheduleSummary and
     * Availability, which require one.
     */
    data class TimelineQuery(
        val timeRange: TimeRange?,
        val entities: List<QueryEntity>,
        override val originalQuery: String,
    ) : NaturalQueryPlan()

    data class ScheduleSummary(
        val timeRange: TimeRange,
        override val originalQuery: String,
    ) : NaturalQueryPlan()

    data class Availability(
        val timeRange: TimeRange,
        val timeSlot: TimeSlot,
        override val originalQuery: String,
    ) : NaturalQueryPlan()

    data class FactQuery(
        val entities: List<QueryEntity>,
        override val originalQuery: String,
    ) : NaturalQueryPlan()

    data class ChecklistQuery(
        val entities: List<QueryEntity>,
        override val originalQuery: String,
    ) : NaturalQueryPlan()

    data class CrossSourceQuery(
        val timeRange: TimeRange?,
        val entities: List<QueryEntity>,
        override val originalQuery: String,
    ) : NaturalQueryPlan()

    /**
     * Holds only the query text, with no entities or time range.
     */
    data class Unknown(
        override val originalQuery: String,
    ) : NaturalQueryPlan()
}
