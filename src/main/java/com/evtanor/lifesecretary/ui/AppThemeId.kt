/*
 * Names the app's color themes; only one identifier is declared.
 */
package com.evtanor.lifesecretary.ui

enum class AppThemeId {
    BLUE_PURPLE_PREMIUM
}
