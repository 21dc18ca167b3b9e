/*
 * Describes one feature row as plain data. The constructor rejects malformed keys, so a bad matrix
 * entry fails when the row is built, not when it is shown.
 */
package com.evtanor.lifesecretary.ai

data class AiSecretaryFeatureUiItem(
    val featureKey: String,
    val titleKey: String,
    val statusKey: String,
    val consentLayer: AiConsentLayer,
    val visibility: FeatureVisibility,
    val clickAction: FeatureClickAction = FeatureClickAction.NOT_IMPLEMENTED,
) {
    init {
        require(featureKey.isNotBlank()) { "featureKey must not be blank" }
        require(titleKey.isNotBlank()) { "titleKey must not be blank" }
        require(statusKey.isNotBlank()) { "statusKey must not be blank" }
        // Only featureKey is checked for spaces; the title and status keys may contain them.
        require(!featureKey.contains(' ')) { "featureKey must not contain spaces: '$featureKey'" }
    }
}
