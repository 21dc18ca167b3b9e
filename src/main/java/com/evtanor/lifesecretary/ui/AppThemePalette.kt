/*
 * Bundles every color a themed screen uses into one immutable value.
 */
package com.evtanor.lifesecretary.ui

/**
 * Each field holds a packed ARGB color Int, with alpha in the top byte.
 */
data class AppThemePalette(
    val pageBackground: Int,
    val heroStart: Int,
    val heroMiddle: Int,
    val heroEnd: Int,
    val brandPrimary: Int,
    val textPrimary: Int,
    val textSecondary: Int,
    val cardBackground: Int,
    val cardBorder: Int,
    val selectedNav: Int,
    val statBarFill: Int,
    val statBarStroke: Int,
    val iconChipStart: Int,
    val iconChipEnd: Int,
)
