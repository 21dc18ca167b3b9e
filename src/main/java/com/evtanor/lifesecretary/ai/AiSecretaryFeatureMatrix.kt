/*
 * Builds the fixed list of feature rows for the AI secretary feature preview. Each row ties a
 * feature key and its title and status string keys to the consent layer it depends on, how it is
 * shown, and what a tap does. Rows come in a fixed order: two TOTAL rows, two SCHEDULE, two
 * MEMORY, one PROACTIVE and a DISABLED boundary row. Every entry runs through
 * AiSecretaryFeatureUiItem's init checks, so a blank key or a space in a featureKey throws while
 * the list is built.
 */
package com.evtanor.lifesecretary.ai

object AiSecretaryFeatureMatrix {
    /**
     * A new list is built on every call, so two calls give different list instances that are still
     * equal under data-class equality. The consent layer and click action move together. TOTAL
     * rows route to the assistant mock. SCHEDULE, MEMORY and PROACTIVE rows each open their own
     * layer dialog. The DISABLED row is NOT_VISIBLE, shows the disabled note when tapped, and uses
     * the shared neutral note as its statusKey instead of a per-feature status key.
     */
    fun featureItems(): List<AiSecretaryFeatureUiItem> = listOf(
        AiSecretaryFeatureUiItem(
            featureKey = "natural_reminder",
            titleKey = "ai_secretary_feature_item_natural_reminder_title",
            statusKey = "ai_secretary_feature_item_natural_reminder_status",
            consentLayer = AiConsentLayer.TOTAL,
            visibility = FeatureVisibility.VISIBLE_MOCK,
            clickAction = FeatureClickAction.ROUTE_TO_ASSISTANT_MOCK,
        ),
        AiSecretaryFeatureUiItem(
            featureKey = "checklist_gen",
            titleKey = "ai_secretary_feature_item_checklist_title",
            statusKey = "ai_secretary_feature_item_checklist_status",
            consentLayer = AiConsentLayer.TOTAL,
            visibility = FeatureVisibility.VISIBLE_MOCK,
            clickAction = FeatureClickAction.ROUTE_TO_ASSISTANT_MOCK,
        ),
        AiSecretaryFeatureUiItem(
            featureKey = "schedule_summary",
            titleKey = "ai_secretary_feature_item_schedule_summary_title",
            statusKey = "ai_secretary_feature_item_schedule_summary_status",
            consentLayer = AiConsentLayer.SCHEDULE,
            visibility = FeatureVisibility.VISIBLE_DISABLED,
            clickAction = FeatureClickAction.OPEN_LAYER_DIALOG_SCHEDULE,
        ),
        AiSecretaryFeatureUiItem(
            featureKey = "free_time",
            titleKey = "ai_secretary_feature_item_free_time_title",
            statusKey = "ai_secretary_feature_item_free_time_status",
            consentLayer = AiConsentLayer.SCHEDULE,
            visibility = FeatureVisibility.VISIBLE_DISABLED,
            clickAction = FeatureClickAction.OPEN_LAYER_DIALOG_SCHEDULE,
        ),
        AiSecretaryFeatureUiItem(
            featureKey = "memory_qa",
            titleKey = "ai_secretary_feature_item_memory_qa_title",
            statusKey = "ai_secretary_feature_item_memory_qa_status",
            consentLayer = AiConsentLayer.MEMORY,
            visibility = FeatureVisibility.VISIBLE_DISABLED,
            clickAction = FeatureClickAction.OPEN_LAYER_DIALOG_MEMORY,
        ),
        AiSecretaryFeatureUiItem(
            featureKey = "review_summary",
            titleKey = "ai_secretary_feature_item_review_summary_title",
            statusKey = "ai_secretary_feature_item_review_summary_status",
            consentLayer = AiConsentLayer.MEMORY,
            visibility = FeatureVisibility.VISIBLE_DISABLED,
            clickAction = FeatureClickAction.OPEN_LAYER_DIALOG_MEMORY,
        ),
        AiSecretaryFeatureUiItem(
            featureKey = "proactive",
            titleKey = "ai_secretary_feature_item_proactive_title",
            statusKey = "ai_secretary_feature_item_proactive_status",
            consentLayer = AiConsentLayer.PROACTIVE,
            visibility = FeatureVisibility.VISIBLE_OFF,
            clickAction = FeatureClickAction.OPEN_LAYER_DIALOG_PROACTIVE,
        ),
        AiSecretaryFeatureUiItem(
            featureKey = "disabled_boundary",
            titleKey = "ai_secretary_feature_item_disabled_title",
            statusKey = "ai_consent_disabled_neutral_note",
            consentLayer = AiConsentLayer.DISABLED,
            visibility = FeatureVisibility.NOT_VISIBLE,
            clickAction = FeatureClickAction.SHOW_DISABLED_NOTE,
        ),
    )
}
