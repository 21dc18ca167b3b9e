package com.evtanor.lifesecretary.domain

/**
 * Where a checklist item came from.
 */
enum class ItemSource {
    /**
     * Items added by the user are tagged USER.
     */
    AI_SOURCE,
    USER,
    PRIORITY,
    SUGGESTED,
}
