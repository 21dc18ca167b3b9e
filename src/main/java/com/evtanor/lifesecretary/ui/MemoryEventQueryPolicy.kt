/*
 * Scores memories by which extracted person tokens and known event words their content contains,
 * and returns up to limit positive matches by descending score. An empty query, or one yielding no
 * tokens, returns an empty list rather than recent memories.
 */
package com.evtanor.lifesecretary.ui

import com.evtanor.lifesecretary.domain.LifeMemory

/**
 * 事件追溯：从问题中抽取「人 + 事件关键词」，在本地 Memory 中查找相关内容。
 *
 * 与 [LifeMemorySearchPolicy] 互补：失物查找偏「物品位置」，此处偏「与某人/某事」。
 */
object MemoryEventQueryPolicy {

    fun search(
        memories: List<LifeMemory>,
        rawQuery: String,
        limit: Int = 5
    ): List<LifeMemory> {
        val query = rawQuery.trim()
        if (query.isEmpty()) return emptyList()

        val people = extractPeopleTokens(query)
        val events = extractEventTokens(query)
        if (people.isEmpty() && events.isEmpty()) return emptyList()

        return memories
            .asSequence()
            .filterNot { it.isDeleted }
            .map { memory -> memory to score(memory.content, people, events) }
            .filter { (_, score) -> score > 0 }
            .sortedByDescending { it.second }
            .take(limit)
            .map { it.first }
            .toList()
    }

    fun emptyMessage(rawQuery: String): String =
        "没有找到与「${rawQuery.trim().take(20)}」相关的生活记忆。"

    /**
     * Each token counts once however often it appears, e.g. one person hit and one event hit give
     * 10 + 5 = 15.
     */
    private fun score(content: String, people: List<String>, events: List<String>): Int {
        var s = 0
        people.forEach { p ->
            if (p.isNotEmpty() && content.contains(p)) s += 10
        }
        events.forEach { e ->
            if (e.isNotEmpty() && content.contains(e)) s += 5
        }
        return s
    }

    private fun extractPeopleTokens(query: String): List<String> {
        val tokens = mutableListOf<String>()
        // Greedily takes up to three Chinese characters after 和, so the captured name may include
        // the characters that follow it.
        Regex("和([\u4e00-\u9fa5]{1,3})").findAll(query).forEach { m ->
            m.groupValues.getOrNull(1)?.let { if (it.isNotEmpty()) tokens.add(it) }
        }
        Regex("老([\u4e00-\u9fa5])").findAll(query).forEach { m ->
            m.groupValues.getOrNull(1)?.let { if (it.isNotEmpty()) tokens.add("老$it") }
        }
        // Both patterns can capture the same token, so duplicates are removed before scoring.
        return tokens.distinct()
    }

    private fun extractEventTokens(query: String): List<String> {
        val known = listOf(
            "吃饭", "打球", "开会", "运动", "跑步", "游泳", "聚餐", "旅行"
        )
        // Only words from this fixed list are recognized as events.
        return known.filter { query.contains(it) }
    }
}
