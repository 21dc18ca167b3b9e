/*
 * Decides whether text is spoken. Blank text, level NONE, or text starting with one of the fixed
 * low-value prefixes gives SILENT; all other text is SPEAK in every scene.
 */
package com.evtanor.lifesecretary.speech

class SpeechPolicy {
    fun decide(text: String, scene: SpeechScene, level: SpeechLevel): SpeechDecision {
        val normalized = text.trim()
        if (normalized.isBlank()) return SpeechDecision.SILENT
        if (level == SpeechLevel.NONE) return SpeechDecision.SILENT
        if (isLowValueStatus(normalized)) return SpeechDecision.SILENT

        return when (scene) {
            SpeechScene.REMINDER -> SpeechDecision.SPEAK
            SpeechScene.SUMMARY -> SpeechDecision.SPEAK
            SpeechScene.SEARCH -> SpeechDecision.SPEAK
            SpeechScene.GENERAL -> SpeechDecision.SPEAK
        }
    }

    /**
     * Matching is by prefix after trimming, so a status followed by extra words is still silenced.
     */
    internal fun isLowValueStatus(text: String): Boolean {
        val normalized = text.trim()
        return LOW_VALUE_PREFIXES.any { normalized.startsWith(it) }
    }

    companion object {
        private val LOW_VALUE_PREFIXES = listOf(
            "已保存提醒",
            "已修改成功",
            "删除成功",
            "网络连接正常"
        )
    }
}
