/*
 * Resolves fixed consent-status and withdrawal strings from the activity's resources, with no
 * logic of its own.
 */
package com.evtanor.lifesecretary.ai

import android.app.Activity
import com.evtanor.lifesecretary.R

object AiConsentStatus {
    fun withdrawButtonText(activity: Activity): String =
        activity.getString(R.string.ai_consent_withdraw_button)

    fun withdrawalSuccessMessage(activity: Activity): String =
        activity.getString(R.string.ai_consent_withdraw_success)

    fun enabledStatusText(activity: Activity): String =
        activity.getString(R.string.ai_consent_status_enabled)

    fun disabledStatusText(activity: Activity): String =
        activity.getString(R.string.ai_consent_status_disabled)
}
