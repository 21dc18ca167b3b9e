/*
 * A transcript with any non-whitespace text gets AUTO_SHORTCUT, and blank input gets IGNORE.
 */
package com.evtanor.lifesecretary.speech

object DrivingQuerySpeechGate {
    fun classifyTranscript(transcript: String): Decision {
        if (transcript.trim().isBlank()) return Decision.IGNORE
        return Decision.AUTO_SHORTCUT
    }

    enum class Decision {
        IGNORE,
        AUTO_SHORTCUT,
    }
}
