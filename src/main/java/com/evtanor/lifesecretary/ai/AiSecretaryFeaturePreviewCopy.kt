/*
 * Collects, as compile-time constants, the string keys for the feature preview button and dialog,
 * the per-layer status rows, the on and off labels, and the hints, toasts and notes of the AI
 * secretary screens. Using these constants keeps callers on one spelling of each key.
 */
package com.evtanor.lifesecretary.ai

object AiSecretaryFeaturePreviewCopy {
    const val MATRIX_BUTTON_KEY = "action_ai_secretary_features"
    const val MATRIX_DIALOG_TITLE_KEY = "ai_secretary_feature_preview_title"
    const val MATRIX_DIALOG_INTRO_KEY = "ai_secretary_feature_preview_intro"
    const val MATRIX_DIALOG_OK_KEY = "ai_secretary_feature_preview_ok"

    /**
     * Five keys, one for each consent layer the feature matrix uses: DISABLED, TOTAL, SCHEDULE,
     * MEMORY and PROACTIVE.
     */
    const val STATUS_ROW_DISABLED_KEY = "ai_secretary_layer_disabled_status_row"
    const val STATUS_ROW_TOTAL_KEY = "ai_secretary_layer_total_status_row"
    const val STATUS_ROW_SCHEDULE_KEY = "ai_secretary_layer_schedule_status_row"
    const val STATUS_ROW_MEMORY_KEY = "ai_secretary_layer_memory_status_row"
    const val STATUS_ROW_PROACTIVE_KEY = "ai_secretary_layer_proactive_status_row"

    const val STATUS_OFF_KEY = "ai_secretary_layer_status_off"
    const val STATUS_ON_KEY = "ai_secretary_layer_status_on"

    const val TOTAL_REQUIRED_HINT_KEY = "ai_secretary_total_required_hint"
    const val WITHDRAW_LINKED_TOAST_KEY = "ai_secretary_withdraw_linked_toast"
    const val ROUTE_TO_ASSISTANT_MOCK_TOAST_KEY = "ai_secretary_route_to_assistant_mock"
    const val PROACTIVE_AUTHORIZE_ONLY_TOAST_KEY = "ai_secretary_proactive_authorize_only"
    const val CANDIDATE_NOTE_KEY = "ai_secretary_candidate_note"
    const val PROACTIVE_NOTE_KEY = "ai_secretary_proactive_note"
}
