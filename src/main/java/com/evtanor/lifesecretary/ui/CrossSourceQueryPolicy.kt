/*
 * Searches reminders and memories together for a free-text query and ranks what it finds.
 * shouldEngage decides whether the scan runs at all. It rejects blank queries, object-location
 * questions, queries that ReminderScheduleQueryPolicy classifies, and create-style phrasing.
 * search extracts the query terms once and scores each non-blank reminder and non-deleted memory
 * by substring hits. It keeps the candidates that pass hasMeaningfulHit and sorts them.
 * emptyMessage gives the reply text for when search returns nothing.
 */
package com.evtanor.lifesecretary.ui

import com.evtanor.lifesecretary.domain.LifeMemory
import com.evtanor.lifesecretary.domain.Reminder

/**
 * 跨库查询兜底：扫描全部提醒 + 记忆，按实体分数降序（同分按时间降序）返回。
 */
object CrossSourceQueryPolicy {

    enum class Source { REMINDER, MEMORY }

    data class Result(
        val source: Source,
        val score: Int,
        val reminder: Reminder? = null,
        val memory: LifeMemory? = null
    ) {
        /**
         * A result whose reminder or memory is null gets time 0, so it sorts after dated results
         * with the same score.
         */
        val timeMs: Long
            get() = when (source) {
                Source.REMINDER -> reminder?.triggerAt ?: 0L
                Source.MEMORY -> memory?.happenedAt ?: 0L
            }
    }

    fun search(
        reminders: List<Reminder>,
        memories: List<LifeMemory>,
        rawQuery: String,
        limit: Int = 20
    ): List<Result> {
        val terms = QueryTermsExtractor.extract(rawQuery)
        // Returns an empty list before scanning anything when the query yields no person, event or
        // object terms.
        if (!terms.hasAnySignal) return emptyList()

        val out = mutableListOf<Result>()

        // 有人名或物品名时须命中其一才入选；否则只要分数大于 0
        reminders
            .asSequence()
            .filter { it.title.isNotBlank() || it.rawText.isNotBlank() }
            .map { r ->
                val text = "${r.title} ${r.rawText}"
                // The same joined title and rawText string is built again in the filter below, so
                // the score and the hit check see identical text.
                r to score(text, terms)
            }
            .filter { (r, sc) -> hasMeaningfulHit(terms, sc, "${r.title} ${r.rawText}") }
            .forEach { (r, sc) ->
                out += Result(source = Source.REMINDER, score = sc, reminder = r)
            }

        memories
            .asSequence()
            .filterNot(LifeMemory::isDeleted)
            .map { m -> m to score(m.content, terms) }
            .filter { (m, sc) -> hasMeaningfulHit(terms, sc, m.content) }
            .forEach { (m, sc) ->
                out += Result(source = Source.MEMORY, score = sc, memory = m)
            }

        // Ties on score put the newest first: two results scoring 15 with times 200 and 100 come
        // out as 200, then 100. A negative limit becomes 0 and returns an empty list.
        return out
            .sortedWith(compareByDescending<Result> { it.score }.thenByDescending { it.timeMs })
            .take(limit.coerceAtLeast(0))
    }

    private fun score(haystack: String, terms: QueryTermsExtractor.Terms): Int {
        var s = 0
        // Person hits weigh double; e.g. one person plus one object found gives 10 + 5 = 15. Case is
        // ignored, as in the hit check.
        terms.persons.forEach { p -> if (p.isNotEmpty() && haystack.contains(p, ignoreCase = true)) s += 10 }
        // Event hits only raise the score. When the query has a person or object term, a text
        // matching just an event scores 5 but is still dropped by hasMeaningfulHit.
        terms.events.forEach { e -> if (e.isNotEmpty() && haystack.contains(e, ignoreCase = true)) s += 5 }
        terms.objects.forEach { o -> if (o.isNotEmpty() && haystack.contains(o, ignoreCase = true)) s += 5 }
        return s
    }

    /**
     * 是否应该兜底扫描全量提醒/记忆。
     *
     * 排除「X在哪里」类物品位置问题。
     * 排除显式日历查询、创建类指令干扰。
     */
    fun shouldEngage(rawQuery: String): Boolean {
        val q = rawQuery.trim()
        if (q.isEmpty()) return false
        val terms = QueryTermsExtractor.extract(q)
        if (!terms.hasAnySignal) return false

        // This holds only when every extracted term is an object and a location word appears, such
        // as an object name followed by 在哪.
        val isChineseObjectLocationQuery = terms.persons.isEmpty() &&
            terms.events.isEmpty() &&
            terms.objects.isNotEmpty() &&
            listOf("在哪", "在哪里", "在哪儿", "哪儿", "哪里", "位置").any { q.contains(it) }
        if (isChineseObjectLocationQuery) return false

        if (ReminderScheduleQueryPolicy.classify(q) != null) return false

        val createHints = listOf("提醒我", "提醒一下", "提醒下", "记一下", "记起来", "记录")
        if (createHints.any { q.contains(it) }) return false

        return true
    }

    /**
     * 跨库未命中时的提示：「没有找到相关安排或记忆」。
     */
    fun emptyMessage(rawQuery: String): String {
        // Only the first 20 characters of the trimmed query are echoed back.
        val q = rawQuery.trim().take(20)
        return "没有找到与「$q」相关的安排或记忆。"
    }

    /**
     * 命中判定：
     * - 既无人名也无物品名时，退化为 `score > 0`；
     * - 否则任一人名或任一物品名（忽略大小写）出现在 haystack 中即视为命中。
     */
    private fun hasMeaningfulHit(
        terms: QueryTermsExtractor.Terms,
        score: Int,
        haystack: String
    ): Boolean {
        val hasPerson = terms.persons.isNotEmpty()
        val hasObject = terms.objects.isNotEmpty()
        if (!hasPerson && !hasObject) {
            // With no person or object terms, only event hits can make the score positive.
            return score > 0
        }
        val hNorm = haystack.lowercase()
        val personOk = terms.persons.any { p ->
            p.isNotEmpty() && hNorm.contains(p.lowercase())
        }
        val objectOk = terms.objects.any { o ->
            o.isNotEmpty() && hNorm.contains(o.lowercase())
        }
        return personOk || objectOk
    }
}
