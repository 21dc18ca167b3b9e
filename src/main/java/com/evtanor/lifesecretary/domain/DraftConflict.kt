package com.evtanor.lifesecretary.domain

/** Conflict record attached to a draft. */
data class DraftConflict(
    val kind: DraftConflictKind,
    val message: String,
)
