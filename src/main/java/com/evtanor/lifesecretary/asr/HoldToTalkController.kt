/*
 * Tracks a hold-to-talk recording gesture as a state machine. start moves IDLE to RECORDING and
 * records the touch-down Y and start time. move flips between RECORDING and CANCEL_ARMED based on
 * how far the finger has slid up. release, timeout or abort ends the gesture with a Completion
 * that tells the caller whether to transcribe or discard. TRANSCRIBING blocks new starts until
 * finishTranscribing returns to IDLE.
 */
package com.evtanor.lifesecretary.asr

class HoldToTalkController(
    private val maxDurationMs: Long = MAX_DURATION_MS,
    private val cancelDistancePx: Float
) {
    enum class State {
        IDLE,
        RECORDING,
        CANCEL_ARMED,
        TRANSCRIBING
    }

    enum class Completion {
        NONE,
        TRANSCRIBE,
        CANCEL
    }

    private var startedAtMs: Long = 0L
    private var downY: Float = 0f

    var state: State = State.IDLE
        private set

    fun start(y: Float, nowMs: Long): Boolean {
        if (state != State.IDLE) return false
        downY = y
        startedAtMs = nowMs
        state = State.RECORDING
        return true
    }

    fun move(y: Float) {
        if (state != State.RECORDING && state != State.CANCEL_ARMED) return
        // Screen Y shrinks upward, so downY - y is the upward slide; down at 800, now 650,
        // threshold 120 gives 150 and arms cancel, while sliding back under 120 re-enters
        // RECORDING.
        state = if (downY - y >= cancelDistancePx) {
            State.CANCEL_ARMED
        } else {
            State.RECORDING
        }
    }

    fun remainingSeconds(nowMs: Long): Int {
        val elapsed = (nowMs - startedAtMs).coerceAtLeast(0L)
        val remaining = (maxDurationMs - elapsed).coerceAtLeast(0L)
        // Rounds up to whole seconds: 29,001 ms left shows 30, 1 ms shows 1, and only 0 ms shows
        // 0.
        return ((remaining + 999L) / 1000L).toInt()
    }

    fun release(): Completion {
        return when (state) {
            State.RECORDING -> {
                state = State.TRANSCRIBING
                Completion.TRANSCRIBE
            }
            State.CANCEL_ARMED -> {
                state = State.IDLE
                Completion.CANCEL
            }
            else -> Completion.NONE
        }
    }

    fun timeout(): Completion {
        if (state != State.RECORDING && state != State.CANCEL_ARMED) return Completion.NONE
        // Unlike release, hitting the time limit transcribes even when cancel is armed.
        state = State.TRANSCRIBING
        return Completion.TRANSCRIBE
    }

    fun abort(): Completion {
        if (state != State.RECORDING && state != State.CANCEL_ARMED) return Completion.NONE
        state = State.IDLE
        return Completion.CANCEL
    }

    fun finishTranscribing() {
        if (state == State.TRANSCRIBING) {
            state = State.IDLE
        }
    }

    companion object {
        const val MAX_DURATION_MS = 30_000L
    }
}
