/*
 * Splits a spoken sentence into the items to bring and the task itself. extractItems reads the
 * clause from the first marker word up to the first stop match, then splits it into normalized,
 * distinct names. stripChecklistClause cuts out that same span and one leading reminder word,
 * leaving the task text. preferSourceItems uses both results to override an AI checklist candidate
 * when the sentence names its own items. The other functions pass text on to Reminder and
 * ReminderParser.
 */
package com.evtanor.lifesecretary.ai

import com.evtanor.lifesecretary.domain.ChecklistItem
import com.evtanor.lifesecretary.domain.Reminder
import com.evtanor.lifesecretary.domain.ReminderParser

object ReminderChecklistProtocol {
    /**
     * Where one alternative is the start of another, the longer one is listed first, so "带上" is
     * consumed whole and "上" is not left in the first item. A trailing full-width or ASCII colon
     * is consumed as well.
     */
    private val markerPattern = Regex("(需要携带|需要带|准备|带上|记得拿|记得带|带)[:：]?")
    private val stopPattern = Regex("")
    private val splitPattern = Regex("")
    // 句首的提醒用语
    private val leadWords = Regex("^(提醒我|叫我|提醒)?")

    fun extractItems(sourceText: String): List<String> {
        val marker = markerPattern.find(sourceText) ?: return emptyList()
        val afterMarker = sourceText.substring(marker.range.last + 1)
        // limit = 2 splits only at the first stop match. If there is no stop match, the whole rest
        // of the sentence becomes the clause.
        val clause = stopPattern.split(afterMarker, limit = 2).firstOrNull().orEmpty()
        return splitPattern
            .split(clause)
            .map { normalizeItem(it) }
            .filter { it.isNotBlank() }
            .distinct()
    }

    fun stripChecklistClause(text: String): String {
        val marker = markerPattern.find(text) ?: return text.trim().trimEnd(*charArrayOf())
        val before = text.substring(0, marker.range.first)
        val afterMarker = text.substring(marker.range.last + 1)
        val stop = stopPattern.find(afterMarker)
        val afterStop = stop?.let { afterMarker.substring(it.range.last + 1) }.orEmpty()
        // leadWords is anchored and optional, so at most one reminder word is removed from the
        // start. If nothing remains after stripping, the trimmed original is returned.
        return (before + afterStop)
            .replace(leadWords, "")
            .trim(*charArrayOf())
            .ifBlank { text.trim().trimEnd(*charArrayOf()) }
    }

    /** Reads the "[x] name" / "[ ] name" lines written by toReminderChecklistText, as a reminder reads its checklistText. */
    fun parsePersistedChecklistItems(text: String): List<ChecklistItem> =
        Reminder(id = "", title = "", rawText = "", triggerAt = 0L, createdAt = 0L, checklistText = text).checklistItemsV2()

    /** The parser's title of the text without its checklist clause, else the cleaned text, else the raw text. */
    fun derivePrimaryTaskTitle(rawText: String, cleanedOrNull: String?, parser: ReminderParser): String {
        return parser.parseReminder(stripChecklistClause(rawText))?.title?.takeIf { it.isNotBlank() }
            ?: cleanedOrNull?.takeIf { it.isNotBlank() }
            ?: rawText.trim()
    }

    fun preferSourceItems(
        candidate: AiParseCandidate.Checklist,
        sourceText: String
    ): AiParseCandidate.Checklist {
        val sourceItems = extractItems(sourceText)
        // When the sentence names no items, the AI title is kept and only the AI items are
        // cleaned. Otherwise the sentence's items replace all the AI items and are marked
        // unchecked.
        if (sourceItems.isEmpty()) {
            return candidate.copy(items = dedupeCandidateItems(candidate.items))
        }

        val title = stripChecklistClause(sourceText)
            .replace(Regex("(本周[一二三四五六日天1-7]|这周[一二三四五六日天1-7]|下周[一二三四五六日天1-7]|周[一二三四五六日天1-7]|星期[一二三四五六日天1-7])"), "")
            .replace(Regex(""), "")
            .replace("", "")
            .trim(*charArrayOf())
            .ifBlank { candidate.title }

        return candidate.copy(
            title = title,
            items = sourceItems.map {
                AiParseCandidate.Checklist.ChecklistItem(
                    name = it,
                    checked = false
                )
            }
        )
    }

    private fun dedupeCandidateItems(
        items: List<AiParseCandidate.Checklist.ChecklistItem>
    ): List<AiParseCandidate.Checklist.ChecklistItem> {
        val seen = linkedSetOf<String>()
        return items.mapNotNull { item ->
            val name = normalizeItem(item.name)
            // seen.add returns false for a repeated name, so the first occurrence wins and the
            // original order is kept.
            if (name.isBlank() || !seen.add(name)) {
                null
            } else {
                item.copy(name = name)
            }
        }
    }

    private fun normalizeItem(raw: String): String {
        return raw.trim()
            .trim(*charArrayOf())
            .removePrefix("")
            .trim()
    }
}
