/*
 * Pairs each parse kind with its lowercase wire string and resolves strings back to kinds.
 */
package com.evtanor.lifesecretary.ai

enum class AiParseKind(val wire: String) {
    REMINDER("reminder"),
    MEMORY("memory"),
    CHECKLIST("checklist"),
    AUTO("auto"),
    ;

    companion object {
        /**
         * Null or unmatched input gives null; matching is exact and case-sensitive, so "Auto"
         * yields null.
         */
        fun fromWire(value: String?): AiParseKind? =
            value?.let { entries.firstOrNull { e -> e.wire == it } }
    }
}
