/*
 * Holds concrete theme colors and hands the active palette to callers through current().
 */
package com.evtanor.lifesecretary.ui

object AppThemes {
    /**
     * Literals with alpha FF exceed Int's range, so they are Long and need toInt(); the
     * translucent white stat-bar values already fit.
     */
    val BLUE_PURPLE_PREMIUM = AppThemePalette(
        pageBackground = 0xFFF8F7FB.toInt(),
        heroStart = 0xFF4F46E5.toInt(),
        heroMiddle = 0xFF6366F1.toInt(),
        heroEnd = 0xFF06B6D4.toInt(),
        brandPrimary = 0xFF4F46E5.toInt(),
        textPrimary = 0xFF1E1B4B.toInt(),
        textSecondary = 0xFF6B7280.toInt(),
        cardBackground = 0xFFFFFFFF.toInt(),
        cardBorder = 0xFFE0E7FF.toInt(),
        selectedNav = 0xFF4F46E5.toInt(),
        statBarFill = 0x3DFFFFFF,
        statBarStroke = 0x47FFFFFF,
        iconChipStart = 0xFFF5F3FF.toInt(),
        iconChipEnd = 0xFFEDE9FE.toInt(),
    )

    /**
     * Always returns the blue-purple palette, whatever AppThemeId is chosen.
     */
    fun current(): AppThemePalette = BLUE_PURPLE_PREMIUM
}
