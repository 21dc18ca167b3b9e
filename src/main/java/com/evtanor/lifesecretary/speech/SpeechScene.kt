/*
 * Context of a request; the bridges pick REMINDER or SEARCH.
 */
package com.evtanor.lifesecretary.speech

enum class SpeechScene {
    REMINDER,
    SUMMARY,
    SEARCH,
    GENERAL
}
