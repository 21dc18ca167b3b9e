/*
 * Maps each AiConsentLayer to string-resource key names for titles, bodies, enable and decline
 * buttons, and on and off status lines. Each function is an exhaustive when, so adding an enum
 * constant will not compile until every mapping gets a branch. Keys are plain strings, not R ids,
 * so nothing here checks that a resource with that name exists.
 */
package com.evtanor.lifesecretary.ai

/**
 * 分层授权 UI key 映射。UI 层通过此对象获取各层翻译文本的 key。
 *
 * DISABLED 态 key: "ai_consent_layer_disabled_status"
 */
object AiConsentLayerCopy {

    fun titleKey(layer: AiConsentLayer): String = when (layer) {
        AiConsentLayer.TOTAL        -> "ai_consent_total_title"
        AiConsentLayer.SCHEDULE     -> "ai_consent_schedule_title"
        AiConsentLayer.MEMORY       -> "ai_consent_memory_title"
        AiConsentLayer.PROACTIVE    -> "ai_consent_proactive_title"
        // DISABLED returns the same neutral-note key for title and body.
        AiConsentLayer.DISABLED     -> "ai_consent_disabled_neutral_note"
    }

    fun bodyKey(layer: AiConsentLayer): String = when (layer) {
        AiConsentLayer.TOTAL        -> "ai_consent_total_body"
        AiConsentLayer.SCHEDULE     -> "ai_consent_schedule_body"
        AiConsentLayer.MEMORY       -> "ai_consent_memory_body"
        AiConsentLayer.PROACTIVE    -> "ai_consent_proactive_body"
        AiConsentLayer.DISABLED     -> "ai_consent_disabled_neutral_note"
    }

    fun enableButtonKey(layer: AiConsentLayer): String = when (layer) {
        AiConsentLayer.TOTAL        -> "ai_consent_total_enable"
        // The SCHEDULE and MEMORY enable keys do not follow the _enable suffix used by TOTAL and
        // PROACTIVE, so keep them in step with the resource names by hand.
        AiConsentLayer.SCHEDULE     -> "ai_consent_schedule_persistent"
        AiConsentLayer.MEMORY       -> "ai_consent_memory_7d"
        AiConsentLayer.PROACTIVE    -> "ai_consent_proactive_enable"
        // DISABLED returns one shared no-button key for both enable and decline.
        AiConsentLayer.DISABLED     -> "ai_consent_disabled_no_button"
    }

    fun declineButtonKey(layer: AiConsentLayer): String = when (layer) {
        AiConsentLayer.TOTAL        -> "ai_consent_total_decline"
        AiConsentLayer.SCHEDULE     -> "ai_consent_schedule_cancel"
        AiConsentLayer.MEMORY       -> "ai_consent_memory_cancel"
        AiConsentLayer.PROACTIVE    -> "ai_consent_proactive_decline"
        AiConsentLayer.DISABLED     -> "ai_consent_disabled_no_button"
    }

    // ── 各层状态显示 ──

    fun statusOnKey(layer: AiConsentLayer): String = when (layer) {
        AiConsentLayer.TOTAL        -> "ai_consent_layer_total_status_on"
        AiConsentLayer.SCHEDULE     -> "ai_consent_layer_schedule_status_on"
        AiConsentLayer.MEMORY       -> "ai_consent_layer_memory_status_on"
        AiConsentLayer.PROACTIVE    -> "ai_consent_layer_proactive_status_on"
        // DISABLED returns the same status key whether on or off, as the class doc states.
        AiConsentLayer.DISABLED     -> "ai_consent_layer_disabled_status"
    }

    fun statusOffKey(layer: AiConsentLayer): String = when (layer) {
        AiConsentLayer.TOTAL        -> "ai_consent_layer_total_status_off"
        AiConsentLayer.SCHEDULE     -> "ai_consent_layer_schedule_status_off"
        AiConsentLayer.MEMORY       -> "ai_consent_layer_memory_status_off"
        AiConsentLayer.PROACTIVE    -> "ai_consent_layer_proactive_status_off"
        AiConsentLayer.DISABLED     -> "ai_consent_layer_disabled_status"
    }
}
