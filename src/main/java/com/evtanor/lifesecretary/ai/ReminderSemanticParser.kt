/*
 * Turns raw reminder text into ReminderDraft values along two paths: parseLocal runs
 * ReminderParser over the whole text, while parseAi takes a candidate time text and title and
 * parses only the time locally. Both paths pull checklist items out of the trimmed source via
 * ReminderChecklistProtocol, mark them checked, and ask for user confirmation. An AI draft left
 * without a time can then go through resolveTimeByLocalFallback, which re-parses originalText.
 * withUserChecklist replaces only the user checklist layer and leaves the other layers as they
 * are.
 */
package com.evtanor.lifesecretary.ai

import com.evtanor.lifesecretary.domain.ChecklistItem
import com.evtanor.lifesecretary.domain.DraftSource
import com.evtanor.lifesecretary.domain.ParsedReminder
import com.evtanor.lifesecretary.domain.ReminderDraft
import com.evtanor.lifesecretary.domain.ReminderParser
import com.evtanor.lifesecretary.domain.ResolvedTime
import com.evtanor.lifesecretary.domain.TimeResolution
import java.util.Locale

/**
 * Builds ReminderDraft instances from local parsing or AI candidates.
 */
object ReminderSemanticParser {

    /** Full local parse into ReminderDraft. */
    fun parseLocal(
        rawText: String,
        nowMillis: Long = System.currentTimeMillis(),
        parser: ReminderParser = ReminderParser(),
        pendingChecklistText: String? = null,
    ): ReminderDraft? {
        // The text is trimmed before the blank check, so whitespace-only input returns null
        // without calling the parser.
        val source = rawText.trim()
        if (source.isBlank()) return null

        // A null parse aborts the whole draft, so a local draft always carries a time.
        val parsed =
            parser.parseReminder(source, nowMillis) ?: return null

        // Items found in the source text always start checked.
        val sourceItems = ReminderChecklistProtocol.extractItems(source).map { ChecklistItem(it, true) }
        // Keys are trimmed and lowercased with Locale.ROOT, so matching does not depend on the
        // device locale; for example " Milk" and "milk" give the same key.
        val sourceKeys = sourceItems.map { it.name.trim().lowercase(Locale.ROOT) }.toSet()
        // Pending user items that duplicate a source item (case-insensitive) are dropped.
        val userItems =
            pendingChecklistText
                ?.takeIf { it.isNotBlank() }
                ?.let { ReminderChecklistProtocol.parsePersistedChecklistItems(it) }
                ?.map { ChecklistItem(it.name, it.checked) }
                ?.filter { it.name.trim().lowercase(Locale.ROOT) !in sourceKeys }
                .orEmpty()
        // "提醒" stands in when the parser has no title; a result equal to it, or blank, becomes a
        // null primaryTask below.
        val primary =
            ReminderChecklistProtocol.derivePrimaryTaskTitle(
                rawText = source,
                cleanedOrNull = parsed.title ?: "提醒",
                parser = parser,
            )
        // A local draft gets confidence 1f, while parseAi uses 0.8f.
        return ReminderDraft(
            source = DraftSource.LOCAL,
            originalText = source,
            parsedAtMillis = nowMillis,
            time =
                ResolvedTime(
                    triggerAtMillis = parsed.triggerAt,
                    absoluteText = null,
                    repeatType = parsed.repeatType,
                ),
            timeResolution = mapTimeResolution(parsed),
            primaryTask = primary.takeIf { it.isNotBlank() && it != "提醒" },
            activity = null,
            persons = emptyList(),
            locations = emptyList(),
            objects = emptyList(),
            sourceChecklist = sourceItems,
            suggestedChecklist = emptyList(),
            priorityChecklist = emptyList(),
            userChecklist = userItems,
            confidence = 1f,
            requiresUserConfirmation = true,
            remark = null,
            conflicts = emptyList(),
        )
    }

    /** Build draft from AI candidates; the candidate time text is parsed locally. */
    fun parseAi(
        rawText: String,
        nowMillis: Long = System.currentTimeMillis(),
        candidateTimeText: String? = null,
        candidateTitle: String? = null,
    ): ReminderDraft {
        // Blank input is not rejected here; originalText falls back to candidateTitle, or to an
        // empty string if that is null.
        val source = rawText.trim()
        val resolved =
            if (!candidateTimeText.isNullOrBlank()) {
                // The candidate text is kept as absoluteText; if it cannot be parsed, time is null
                // and timeResolution NONE.
                ReminderParser().parseReminder(candidateTimeText, nowMillis)?.let {
                    // The trigger time and repeat type come from the local parse, while
                    // absoluteText keeps the candidate text verbatim.
                    ResolvedTime(
                        triggerAtMillis = it.triggerAt,
                        absoluteText = candidateTimeText,
                        repeatType = it.repeatType,
                    )
                }
            } else {
                // With no candidate time text, time stays null, so resolveTimeByLocalFallback can
                // try the original text later.
                null
            }
        val sourceItems = ReminderChecklistProtocol.extractItems(source).map { ChecklistItem(it, true) }
        // timeResolution is ABSOLUTE whenever a time was resolved, whatever its repeatType;
        // mapTimeResolution is not used on this path.
        return ReminderDraft(
            source = DraftSource.AI,
            originalText = source.ifBlank { candidateTitle.orEmpty() },
            parsedAtMillis = nowMillis,
            time = resolved,
            timeResolution = if (resolved != null) TimeResolution.ABSOLUTE else TimeResolution.NONE,
            primaryTask = candidateTitle?.takeIf { it.isNotBlank() },
            activity = null,
            sourceChecklist = sourceItems,
            suggestedChecklist = emptyList(),
            priorityChecklist = emptyList(),
            userChecklist = emptyList(),
            confidence = 0.8f,
            requiresUserConfirmation = true,
            remark = null,
            conflicts = emptyList(),
        )
    }

    /** When time is missing, try a local parse of the original text. */
    fun resolveTimeByLocalFallback(
        draft: ReminderDraft,
        nowMillis: Long = System.currentTimeMillis(),
    ): ReminderDraft {
        // A draft that already has a time is returned unchanged, so a candidate-derived time is
        // never replaced.
        if (draft.time != null) return draft
        // If the parse fails, the draft comes back unchanged and keeps its time and timeResolution
        // (NONE for an AI draft without a time).
        val p = ReminderParser().parseReminder(draft.originalText, nowMillis) ?: return draft
        // absoluteText is null because the time comes from originalText rather than from a
        // candidate string.
        return draft.copy(
            time =
                ResolvedTime(
                    triggerAtMillis = p.triggerAt,
                    absoluteText = null,
                    repeatType = p.repeatType,
                ),
            timeResolution = mapTimeResolution(p),
        )
    }

    /** Apply user-added checklist lines into the user layer only. */
    fun withUserChecklist(
        draft: ReminderDraft,
        userItems: List<ChecklistItem>,
    ): ReminderDraft = draft.copy(userChecklist = userItems)

    private fun cleanTitleForPrimary(parsedTitle: String?): String? {
        if (parsedTitle.isNullOrBlank()) return null
        val t = parsedTitle.trim()
        if (t.isBlank() || t == "提醒") return null
        return t
    }

    /**
     * The match is an exact, case-sensitive string comparison; any other repeatType value maps to
     * ABSOLUTE.
     */
    private fun mapTimeResolution(parsed: ParsedReminder): TimeResolution =
        when (parsed.repeatType) {
            "WEEKLY" -> TimeResolution.WEEKLY
            "DAILY" -> TimeResolution.DAILY
            else -> TimeResolution.ABSOLUTE
        }
}
