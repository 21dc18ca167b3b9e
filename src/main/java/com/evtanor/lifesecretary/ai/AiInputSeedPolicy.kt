/*
 * Prefers trimmed AI-page text; if blank, uses trimmed caller text.
 */
package com.evtanor.lifesecretary.ai

object AiInputSeedPolicy {
    fun forAiAssistant(callerText: String, aiPageText: String): String {
        return aiPageText.trim().ifBlank { callerText.trim() }
    }
}
