/*
 * Builds a greeting from a trimmed display name, or a fixed fallback, plus a phrase chosen by
 * hour.
 */
package com.evtanor.lifesecretary

object TodayHeroGreetingPolicy {
    fun buildGreeting(
        displayName: String?,
        hourOfDay: Int,
    ): String {
        val name = displayName?.trim()?.takeIf { it.isNotEmpty() } ?: "你好"
        // Hours outside 5..22, including negative values, select the else phrase.
        val period = when (hourOfDay) {
            in 5..10 -> "早上好"
            in 11..13 -> "中午好"
            in 14..17 -> "下午好"
            in 18..22 -> "晚上好"
            else -> "夜深了"
        }
        return "$name，$period"
    }
}
