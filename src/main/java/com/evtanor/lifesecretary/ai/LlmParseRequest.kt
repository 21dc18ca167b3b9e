package com.evtanor.lifesecretary.ai

/**
 * 前端发给 Provider 的统一请求结构。
 */
data class LlmParseRequest(
    val text: String,
    val kind: AiParseKind,
    val source: String = "android-app",
    val locale: String = "zh-CN",
    val timezone: String = "Asia/Shanghai",
    val currentTime: Long,
    /**
     * 允许的解析类型：默认 reminder / memory / checklist / auto 四类。
     */
    val allowedKinds: Set<AiParseKind> = setOf(
        AiParseKind.REMINDER,
        AiParseKind.MEMORY,
        AiParseKind.CHECKLIST,
        AiParseKind.AUTO,
    ),
    val clientVersion: String,
    val requestId: String,
    val privacyMode: PrivacyMode = PrivacyMode.LOCAL_MOCK,
) {
    // 默认 data class toString 会输出 text 全文，有隐私风险；这里只输出长度。
    override fun toString(): String =
        "LlmParseRequest(kind=$kind, source=$source, locale=$locale, timezone=$timezone, " +
            "currentTime=$currentTime, allowedKinds=$allowedKinds, clientVersion=$clientVersion, " +
            "requestId=$requestId, privacyMode=$privacyMode, textLength=${text.length})"
}
