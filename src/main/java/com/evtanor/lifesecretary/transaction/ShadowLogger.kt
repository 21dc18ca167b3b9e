/*
 * Keeps a bounded in-memory log of cases where a new task's title or category differs from the old
 * result. recordComparison skips exact matches, picks a DiffType through deriveDiffType, stores
 * the entry through record and writes a debug log line. Every read and write of the list locks on
 * the list itself, so record, snapshot and clearForTest can be called from different threads.
 */
package com.evtanor.lifesecretary.transaction

import android.util.Log

/**
 * 影子模式比对日志。
 *
 * 记录 old(旧系统) vs new(新系统) 的差异，最多保留最近 MAX_ENTRIES 条。
 */
object ShadowLogger {

    data class Entry(
        val rawText: String,
        val oldTitle: String,
        val newTitle: String,
        val oldCategory: String,
        val newCategory: String,
        val diffType: DiffType,
        val confidence: Float
    )

    enum class DiffType {
        TIME_LEAK,          // 新系统 title 中有时间词残留
        ACTION_LOSS,        // 新系统 title 丢失了动作词
        ENTITY_LOSS,        // 新系统 title 丢失了实体
        TITLE_CHANGE,       // title 有变化
        CATEGORY_CHANGE     // 新旧分类不同
    }

    /**
     * Cap on stored entries; when a record call brings the list to 201 entries, the oldest is
     * dropped, leaving 200.
     */
    private const val MAX_ENTRIES = 200
    private val entries = mutableListOf<Entry>()

    fun record(
        rawText: String,
        oldTitle: String,
        newTitle: String,
        oldCategory: String,
        newCategory: String,
        diffType: DiffType,
        confidence: Float
    ) {
        synchronized(entries) {
            entries.add(Entry(rawText, oldTitle, newTitle, oldCategory, newCategory, diffType, confidence))
            // Each call adds one entry, so this loop removes at most one entry, and that entry is
            // always the oldest, at index 0.
            while (entries.size > MAX_ENTRIES) {
                entries.removeAt(0)
            }
        }
    }

    /**
     * 自动对比旧/新 title 并记录差异。
     */
    fun recordComparison(
        rawText: String,
        oldTitle: String,
        oldCategory: String,
        shadowTask: PrimaryTaskV2
    ) {
        // Identical titles and categories are no difference, so nothing is recorded.
        if (oldTitle == shadowTask.title && oldCategory == shadowTask.category.name) return
        // Checks run in a fixed order and the first match wins, so a new title containing a digit
        // is TIME_LEAK even when the category also changed.
        val diffType = deriveDiffType(oldTitle, shadowTask.title, oldCategory, shadowTask.category.name)
        record(
            rawText = rawText,
            oldTitle = oldTitle,
            newTitle = shadowTask.title,
            oldCategory = oldCategory,
            newCategory = shadowTask.category.name,
            diffType = diffType,
            confidence = shadowTask.confidence
        )
        Log.d(
            "ShadowLogger",
            "raw=[$rawText] old=[$oldTitle] new=[${shadowTask.title}] diff=[$diffType]"
        )
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it without later record calls
     * changing it.
     */
    fun snapshot(): List<Entry> = synchronized(entries) { entries.toList() }

    fun clearForTest() {
        synchronized(entries) { entries.clear() }
    }

    // ── 差异类型推导 ──

    private fun deriveDiffType(
        oldTitle: String,
        newTitle: String,
        oldCategory: String,
        newCategory: String
    ): DiffType {
        // 1. 时间词残留
        if (hasTimeLeak(newTitle)) return DiffType.TIME_LEAK

        // 2. 分类变化
        if (oldCategory != newCategory) return DiffType.CATEGORY_CHANGE

        // 3. title 丢失了实体
        if (oldTitle.length > newTitle.length && oldTitle.contains("王老师") && !newTitle.contains("王老师")) {
            return DiffType.ENTITY_LOSS
        }

        // 4. title 丢失了动作词（old 有动作前缀，new 没有）
        if (startsWithAction(oldTitle) && !startsWithAction(newTitle)) return DiffType.ACTION_LOSS

        // Fallback when no earlier check matched.
        return DiffType.TITLE_CHANGE
    }

    private fun hasTimeLeak(title: String): Boolean {
        val timeIndicators = listOf(
            "今天", "明天", "后天", "周", "星期",
            "点", "钟", "月", "号", "日",
            "早上", "下午", "晚上"
        )
        // Any single digit anywhere in the title counts, as does any listed word found as a
        // substring, so a title holding a quantity such as "3" is also flagged.
        return timeIndicators.any { title.contains(it) } || title.any { it.isDigit() }
    }

    private fun startsWithAction(title: String): Boolean {
        val actions = listOf(
            "接", "去", "给", "买", "洗", "开", "看", "见",
            "找", "联系", "取", "整理", "换", "修理"
        )
        // Only a prefix match counts; an action word later in the title does not.
        return actions.any { title.startsWith(it) }
    }
}
