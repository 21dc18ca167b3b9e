/*
 * Holds only the resource key strings that the layered-consent UI resolves into copy.
 * `LayeredConsentUiFlow` selects among these keys and the caller turns them into text.
 */
package com.evtanor.lifesecretary.ai

/**
 * 分层同意 UI 使用的文案 key 集合。
 *
 * 本对象只持有文案 resource key 字符串，不持有具体文案。
 */
object LayeredConsentUiCopy {
    // ---- 文案 key ----
    /** 需先同意总开关的提示 key */
    const val TOTAL_REQUIRED_HINT_KEY: String = "ai_secretary_total_required_hint"
    /** 主动陪伴仅授权、不即时启用的提示 key */
    const val PROACTIVE_AUTHORIZE_ONLY_KEY: String = "ai_secretary_proactive_authorize_only"
    /** 撤回总开关时细分级别联动撤回提示 */
    const val WITHDRAW_LINKED_TOAST_KEY: String = "ai_secretary_withdraw_linked_toast"
    /**
     * There is one status-row key per consent layer. These are paired with layers in
     * `statusRowTemplateKey`, and every row except DISABLED is used as a format template that
     * takes the on/off suffix.
     */
    const val TOTAL_STATUS_ROW_KEY: String = "ai_secretary_layer_total_status_row"
    const val SCHEDULE_STATUS_ROW_KEY: String = "ai_secretary_layer_schedule_status_row"
    const val MEMORY_STATUS_ROW_KEY: String = "ai_secretary_layer_memory_status_row"
    const val PROACTIVE_STATUS_ROW_KEY: String = "ai_secretary_layer_proactive_status_row"
    const val DISABLED_STATUS_ROW_KEY: String = "ai_secretary_layer_disabled_status_row"
    /**
     * These on/off suffixes are chosen by `statusSuffixKey` from the effective consent state.
     */
    const val STATUS_ON_KEY: String = "ai_secretary_layer_status_on"
    const val STATUS_OFF_KEY: String = "ai_secretary_layer_status_off"
    const val ROUTE_TO_ASSISTANT_MOCK_KEY: String = "ai_secretary_route_to_assistant_mock"
}
