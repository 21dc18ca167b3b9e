package com.evtanor.lifesecretary.speech

/** 单次试听合成的结果。 */
sealed class TtsPreviewResult {
    /** 合成成功，携带合成出的 [audio]。 */
    data class Ok(val audio: TtsPreviewAudio) : TtsPreviewResult()

    /** 合成失败，[message] 为错误说明。 */
    data class Err(val message: String) : TtsPreviewResult()
}
