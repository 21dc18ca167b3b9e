/*
 * Kinds of conflict that a DraftConflict record can carry.
 */
package com.evtanor.lifesecretary.domain

enum class DraftConflictKind {
    TIME_AMBIGUOUS,
    ENTITY_UNKNOWN,
    SOURCE_CONFLICT,
    OTHER,
}
