package com.evtanor.lifesecretary.ai

/**
 * AI 分层授权类型。
 *
 * 功能 flow 与 consent layer 交叉：
 *   Layer.TOTAL   → 基础 AI 能力授权（替代旧版全局授权）
 *   Layer.SCHEDULE → 日程解析用户侧输入（非 TOTAL / MEMORY / PROACTIVE）
 *   Layer.MEMORY  → 本地固化偏好记忆
 *   Layer.PROACTIVE → 主动建议提醒
 *   Layer.DISABLED → 功能禁用 — 无按钮状态
 *
 * UI 层翻译 key 参考 [AiConsentLayerCopy]，不硬编码中文字符串。
 */
enum class AiConsentLayer {
    /** 基础 AI 能力同意 */
    TOTAL,
    /** 日程解析 AI 调用同意 */
    SCHEDULE,
    /** 本地偏好固化 / 短期记忆 */
    MEMORY,
    /** 主动提醒 */
    PROACTIVE,
    /**
     * 功能关闭态，不持久化任何授权。
     */
    DISABLED
}
