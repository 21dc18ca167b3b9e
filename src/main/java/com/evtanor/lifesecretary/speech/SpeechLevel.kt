/*
 * Verbosity of a request; SpeechPolicy silences every NONE request.
 */
package com.evtanor.lifesecretary.speech

enum class SpeechLevel {
    NONE,
    SHORT,
    NORMAL,
    DETAIL
}
