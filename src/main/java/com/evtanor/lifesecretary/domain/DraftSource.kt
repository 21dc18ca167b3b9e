package com.evtanor.lifesecretary.domain

/** Where the draft payload came from. */
enum class DraftSource {
    /**
     * parseAi sets AI and parseLocal sets LOCAL.
     */
    AI,
    LOCAL,
    HYBRID,
}
