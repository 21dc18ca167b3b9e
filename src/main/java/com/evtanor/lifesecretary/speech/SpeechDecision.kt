/*
 * Policy verdict; only SPEAK lets SpeechCenter return or play text.
 */
package com.evtanor.lifesecretary.speech

enum class SpeechDecision {
    SILENT,
    SPEAK
}
