/*
 * Output of SpeechCenter; spokenText is empty whenever nothing was spoken.
 */
package com.evtanor.lifesecretary.speech

data class SpeechResult(
    val decision: SpeechDecision,
    val spokenText: String
)
