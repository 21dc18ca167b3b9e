/*
 * Shows the blocking AI consent dialog and the withdrawal confirmation, both backed by
 * AiConsentStore, and supplies resource text for input and voice hints. showIfNeeded checks the
 * store first, records acceptance or refusal from the button pressed, and calls its callback only
 * on acceptance. The withdrawal dialog clears every stored layer before its callback runs. Both
 * dialogs are styled after show(), because AlertDialog creates its buttons only when shown.
 */
package com.evtanor.lifesecretary.ai

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evtanor.lifesecretary.R
import com.evtanor.lifesecretary.ui.BusinessUiFactory

object AiConsentDialog {
    /**
     * Returns false with no UI when TOTAL consent is already stored, and true once the dialog is
     * up; the user's choice arrives later through the button handlers, not through this return
     * value.
     */
    fun showIfNeeded(activity: Activity, store: AiConsentStore, onConsented: () -> Unit): Boolean {
        if (store.isConsented()) return false

        val content = buildDialogContent(activity)
        // Not cancelable, so the dialog only closes through a button and every close writes a
        // record to the store.
        AlertDialog.Builder(activity)
            .setTitle(content.title)
            .setMessage(content.body)
            .setCancelable(false)
            .setNegativeButton(content.negativeButton) { dialog, _ ->
                store.recordConsent(consented = false, version = AiConsentStore.CONSENT_VERSION_V1)
                // Refusal has already stored TOTAL as false and dropped sub-layers, version and
                // timestamp through recordConsent.
                dialog.dismiss()
            }
            .setPositiveButton(content.positiveButton) { dialog, _ ->
                store.recordConsent(consented = true, version = AiConsentStore.CONSENT_VERSION_V1)
                dialog.dismiss()
                // Runs after the grant is stored, so isConsented() is already true inside the
                // callback.
                onConsented()
            }
            .show()
            .apply {
                styleDialogButtons(this)
            }
        return true
    }

    fun buildDialogContent(activity: Activity): DialogContent {
        return DialogContent(
            title = activity.getString(R.string.ai_consent_dialog_title),
            body = activity.getString(R.string.ai_consent_dialog_body),
            negativeButton = activity.getString(R.string.ai_consent_dialog_negative),
            positiveButton = activity.getString(R.string.ai_consent_dialog_positive)
        )
    }

    fun getInputHintMinimal(activity: Activity): String = activity.getString(R.string.ai_consent_input_hint_minimal)

    fun getVoiceHint(activity: Activity): String = activity.getString(R.string.ai_consent_voice_hint)

    /**
     * textSize = 12f goes through setTextSize(float), which uses sp; setPadding takes raw pixels,
     * not dp.
     */
    fun renderVoiceHint(activity: Activity): TextView {
        return TextView(activity).apply {
            text = getVoiceHint(activity)
            textSize = 12f
            setPadding(0, 4, 0, 12)
        }
    }

    fun buildWithdrawalDialogContent(activity: Activity): DialogContent {
        return DialogContent(
            title = activity.getString(R.string.ai_consent_withdraw_title),
            body = activity.getString(R.string.ai_consent_withdraw_body),
            negativeButton = activity.getString(R.string.ai_consent_withdraw_cancel),
            positiveButton = activity.getString(R.string.ai_consent_withdraw_confirm)
        )
    }

    /**
     * This dialog stays cancelable, so back or an outside tap dismisses it without clearing
     * anything or calling onCleared.
     */
    fun showWithdrawalConfirmation(
        activity: Activity,
        store: AiConsentStore,
        onCleared: () -> Unit
    ) {
        val content = buildWithdrawalDialogContent(activity)
        AlertDialog.Builder(activity)
            .setTitle(content.title)
            .setMessage(content.body)
            .setNegativeButton(content.negativeButton) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(content.positiveButton) { dialog, _ ->
                store.clearConsent()
                dialog.dismiss()
                onCleared()
            }
            .show()
            .apply {
                styleDialogButtons(this)
            }
    }

    /**
     * Both flags default to true and neither caller here overrides them; the safe calls skip a
     * button the dialog does not have.
     */
    private fun styleDialogButtons(dialog: AlertDialog, positive: Boolean = true, negative: Boolean = true) {
        if (positive) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.let { button ->
                BusinessUiFactory.applyPrimaryButton(button, button.context)
            }
        }
        if (negative) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.let { button ->
                BusinessUiFactory.applyTextButton(button, button.context)
            }
        }
    }
}

fun EditText.applyAiConsentHint(activity: Activity) {
    hint = AiConsentDialog.getInputHintMinimal(activity)
}

/**
 * Also forces the view visible, so it works on a view that starts hidden.
 */
fun TextView.applyAiConsentVoiceHint(activity: Activity) {
    text = AiConsentDialog.getVoiceHint(activity)
    visibility = View.VISIBLE
}
