/*
 * Review-type constants and their display labels.
 */
package com.evtanor.lifesecretary.domain

object ReminderReview {
    const val NONE = "NONE"
    const val SAME_DAY = "SAME_DAY"
    const val NEXT_DAY = "NEXT_DAY"
    const val NEXT_WEEK = "NEXT_WEEK"

    /**
     * Any unrecognised value, NONE included, gets the no-review label.
     */
    fun label(reviewType: String): String = when (reviewType) {
        SAME_DAY -> "当天复盘"
        NEXT_DAY -> "次日复盘"
        NEXT_WEEK -> "下周复盘"
        else -> "不复盘"
    }
}
