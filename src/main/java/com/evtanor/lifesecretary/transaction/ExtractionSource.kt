package com.evtanor.lifesecretary.transaction

/**
 * The origin of an extraction result.
 */
enum class ExtractionSource {
    /** Local rule-based extraction. */
    LOCAL_RULE,

    /** LLM extraction. */
    LLM,

    /** Confirmed by the user. */
    USER_CONFIRM,
}
