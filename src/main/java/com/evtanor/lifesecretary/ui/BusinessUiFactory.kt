package com.evtanor.lifesecretary.ui

import android.content.Context
import android.widget.Button

/**
 * Styles buttons that the framework builds (dialog buttons) with the design system's kinds.
 */
object BusinessUiFactory {
    fun applyPrimaryButton(button: Button, ctx: Context): Button =
        DesignSystem.applyButtonStyle(button, ctx, DesignSystem.ButtonKind.PRIMARY)

    fun applyTextButton(button: Button, ctx: Context): Button =
        DesignSystem.applyButtonStyle(button, ctx, DesignSystem.ButtonKind.TEXT)
}
