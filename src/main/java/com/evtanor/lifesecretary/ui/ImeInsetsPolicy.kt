package com.evtanor.lifesecretary.ui

/**
 * Layout rules for edge-to-edge IME handling.
 */
object ImeInsetsPolicy {

    /**
     * A negative system-bar inset is treated as 0. The base is not clamped, so a negative base
     * still lowers the result.
     */
    fun computeRootPaddingTop(baseTopPx: Int, systemBarsTopPx: Int): Int =
        systemBarsTopPx.coerceAtLeast(0) + baseTopPx

    /**
     * The IME inset counts only while the keyboard is visible. For example, base 16 with IME 300
     * gives 316, and with the keyboard hidden it gives 16.
     */
    fun computeNavBarPaddingBottom(baseBottomPx: Int, imeVisible: Boolean, imeBottomPx: Int): Int =
        (if (imeVisible) imeBottomPx.coerceAtLeast(0) else 0) + baseBottomPx

    /** True when back should first hide keyboard instead of popping the route. */
    fun shouldFirstCloseImeOnBack(imeVisible: Boolean): Boolean = imeVisible
}
