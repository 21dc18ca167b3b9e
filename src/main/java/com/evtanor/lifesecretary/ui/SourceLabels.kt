/*
 * Maps query hit sources, given either as HitSource values or as free-form strings, to the Chinese
 * labels shown in the UI, and falls back to the memory label for anything it does not recognise.
 */
package com.evtanor.lifesecretary.ui

import com.evtanor.lifesecretary.query.HitSource

object SourceLabels {

    private val enumMap: Map<HitSource, String> = mapOf(
        HitSource.REMINDER to "提醒",
        HitSource.MEMORY to "记忆",
        HitSource.CHECKLIST to "清单",
        HitSource.LOCATION_MEMORY to "记忆",
        HitSource.LOCATION_FACT to "记忆",
        HitSource.PLAIN_TEXT to "记忆",
    )

    fun labelOf(source: HitSource): String = enumMap[source] ?: "记忆"

    fun labelOf(source: String): String {
        // Blank input returns an empty label rather than the memory fallback.
        if (source.isBlank()) return ""
        val trimmed = source.trim()
        // Match enum names case-insensitively first, then known raw labels.
        val hitSource = enumMap.keys.firstOrNull { it.name.equals(trimmed, ignoreCase = true) }
        if (hitSource != null) return enumMap[hitSource]!!
        // TIMELINE has no HitSource entry, so only this branch yields 时间线; any other unmatched
        // string, such as "abc", falls back to 记忆.
        return when (trimmed) {
            "MEMORY", "memory", "记忆" -> "记忆"
            "REMINDER", "reminder", "提醒" -> "提醒"
            "CHECKLIST", "checklist", "清单" -> "清单"
            "TIMELINE", "timeline", "时间线" -> "时间线"
            else -> "记忆"
        }
    }
}
