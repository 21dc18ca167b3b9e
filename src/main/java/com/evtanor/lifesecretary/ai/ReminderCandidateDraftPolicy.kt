/*
 * Builds the editable text for an AI reminder candidate as a time phrase followed by a title.
 * buildEditableText takes the time from the server's timeText, or else from the first phrase
 * extractFirstTimePhrase finds in the source sentence. isLifeScheduleAnchorPhrase decides whether
 * to keep the server title or use deriveTitle's stripped source sentence. The functions keep no
 * state and can be called in any order.
 */
package com.evtanor.lifesecretary.ai

/**
 * 生活日程 AI 候选正文：保留原句里的时间短语，标题用服务端 title 或从原句剥离时间后的主体语。
 * 无可识别时间短语时不补默认时段，正文只保留标题。
 */
object ReminderCandidateDraftPolicy {
    fun buildEditableText(
        candidate: AiParseCandidate.Reminder,
        sourceText: String? = null
    ): String {
        // A null server time and a whitespace-only server time both become blank here, so every
        // check below treats them the same way.
        val serverTime = candidate.timeText?.trim().orEmpty()
        val timeText = serverTime.ifBlank { extractFirstTimePhrase(sourceText) }
        // The cases are tried from top to bottom. An anchor-phrase server time always takes its
        // title from the source. Any other nonblank server time keeps a nonblank server title as
        // it is. A blank server time or a blank server title falls through to deriveTitle.
        val title = when {
            // 服务端时间为日程锚点短语时，以原句剥离结果为标题。
            serverTime.isNotBlank() && isLifeScheduleAnchorPhrase(serverTime) ->
                deriveTitle(candidate.title.trim(), sourceText, timeText)
            serverTime.isNotBlank() && candidate.title.trim().isNotBlank() -> candidate.title.trim()
            else -> deriveTitle(candidate.title.trim(), sourceText, timeText)
        }
        // When neither source gives a time phrase, the text is the title alone. Otherwise the time
        // phrase comes first, followed by the literal and then the title.
        return if (timeText.isNullOrBlank()) title else timeText + "" + title
    }

    /**
     * 标题来源优先级：
     * 1. 原始口播非空：剥除标题头("提醒我""叫我"等)与时间短语，得到动作主体
     * 2. 剥离结果为空：退回服务端返回的 title
     * 3. 全部为空：返回空串
     */
    internal fun deriveTitle(
        serverTitle: String,
        sourceText: String?,
        timeText: String?
    ): String {
        // Stripping the source wins whenever something is left after it. A null source, a blank
        // source or a source that is stripped to nothing falls back to the server title.
        if (!sourceText.isNullOrBlank()) {
            val twoLayerLike = sourceText
                .replace(Regex(""), "")
            val stripHead = twoLayerLike
                .replace(Regex("^(提醒我|叫我|提醒)"), "")
            val timeMarkers = mutableListOf<String>()
            (timeText ?: "").replace(Regex(""), "").let {
                if (it.isNotEmpty()) timeMarkers += it
                if (it.startsWith("")) timeMarkers += "" + it.removePrefix("")
                if (it.startsWith("")) timeMarkers += "" + it.removePrefix("")
                if (it.startsWith("")) timeMarkers += "" + it.removePrefix("")
                if (it == "") timeMarkers += listOf("")
                if (it == "") timeMarkers += listOf("", "")
                if (it == "") timeMarkers += listOf("")
                if (it == "") timeMarkers += listOf("")
            }
            var result = stripHead
            // Markers are applied in list order, and each one removes only its first occurrence. A
            // phrase that appears twice in the sentence is therefore stripped only once.
            timeMarkers.forEach { marker ->
                if (marker.isNotEmpty() && result.contains(marker)) {
                    result = result.replaceFirst(marker, "")
                }
            }
            val cleaned = result.trim()
            if (cleaned.isNotBlank()) return cleaned
        }
        return serverTitle.ifBlank { "" }
    }

    private fun isLifeScheduleAnchorPhrase(timeText: String): Boolean {
        val t = timeText.replace(Regex(""), "")
        return t == "" ||
            t == "" ||
            t == "" ||
            t == "" ||
            t == "" ||
            t == "" ||
            t == "" ||
            t == "" ||
            t == ""
    }

    fun extractFirstTimePhrase(sourceText: String?): String {
        val text = sourceText?.takeIf { it.isNotBlank() } ?: return ""
        val compact = text
            .replace(Regex(""), "")
            .replace("", "")
            .replace("", "")
            .replace("", "")
        if (compact.isEmpty()) return ""

        val patterns = listOf(
            Regex(""),
            Regex(""),
            Regex("")
        )
        // 取所有模式中在原句里出现位置最靠前的匹配
        return patterns
            .asSequence()
            .flatMap { regex -> regex.findAll(compact).map { it.value to it.range.first } }
            .sortedBy { it.second }
            .firstOrNull()
            ?.first
            .orEmpty()
    }
}
