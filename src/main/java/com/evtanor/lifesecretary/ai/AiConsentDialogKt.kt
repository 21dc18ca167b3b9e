@file:JvmName("AiConsentDialogKt")

package com.evtanor.lifesecretary.ai

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView

fun EditText.applyAiConsentHint(activity: Activity) {
    hint = AiConsentDialog.getInputHintMinimal(activity)
}

fun TextView.applyAiConsentVoiceHint(activity: Activity) {
    text = AiConsentDialog.getVoiceHint(activity)
    // Also makes the view visible, so a hidden hint view appears once its text is set.
    visibility = View.VISIBLE
}
