/*
 * Plays raw audio bytes and reports completion or an error message through callbacks.
 */
package com.evtanor.lifesecretary.speech

interface MediaPlayback {
    fun play(
        audioBytes: ByteArray,
        onComplete: () -> Unit = {},
        onError: (String) -> Unit = {},
    )
}
