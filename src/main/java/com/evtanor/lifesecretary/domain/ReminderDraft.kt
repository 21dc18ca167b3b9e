/*
 * Holds one parsed reminder draft, with its time, extracted entities and four separate checklists,
 * and derives from them a merged checklist text and a light or full decision mode.
 */
package com.evtanor.lifesecretary.domain

data class ReminderDraft(
    val source: DraftSource,
    val originalText: String,
    val parsedAtMillis: Long,
    val time: ResolvedTime?,
    val timeResolution: TimeResolution,
    val primaryTask: String?,
    val activity: String?,
    val persons: List<EntityRef> = emptyList(),
    val locations: List<EntityRef> = emptyList(),
    val objects: List<EntityRef> = emptyList(),
    val remark: String? = null,
    val sourceChecklist: List<ChecklistItem> = emptyList(),
    val suggestedChecklist: List<ChecklistItem> = emptyList(),
    val priorityChecklist: List<ChecklistItem> = emptyList(),
    val userChecklist: List<ChecklistItem> = emptyList(),
    val confidence: Float = 1f,
    val requiresUserConfirmation: Boolean = true,
    val scenarioTag: ScenarioTag? = null,
    val conflicts: List<DraftConflict> = emptyList()
) {
    /**
     * Sources are merged in the order source, user, priority, suggested, keeping the first entry
     * for each trimmed, lowercased name; e.g. source "Passport" and suggested " passport" give one
     * line "[ ] Passport" with the source item's checked flag.
     */
    fun mergedChecklistText(): String {
        val merged = mutableListOf<ChecklistItem>()
        val seen = linkedSetOf<String>()

        fun addIfNew(item: ChecklistItem) {
            val normalized = item.name.trim()
            // Blank names are dropped so they never produce empty lines.
            if (normalized.isBlank()) return
            val key = normalized.lowercase()
            if (seen.add(key)) {
                merged.add(item.copy(name = normalized))
            }
        }

        sourceChecklist.forEach(::addIfNew)
        userChecklist.forEach(::addIfNew)
        priorityChecklist.forEach(::addIfNew)
        suggestedChecklist.forEach(::addIfNew)

        if (merged.isEmpty()) return ""
        return merged.joinToString("\n") {
            val mark = if (it.checked) "[x]" else "[ ]"
            "$mark ${it.name}"
        }
    }

    fun decisionMode(): DecisionMode {
        // The user checklist is not checked here, so a draft with only user items stays LIGHT.
        return if (sourceChecklist.isEmpty() && suggestedChecklist.isEmpty() && priorityChecklist.isEmpty()) {
            DecisionMode.LIGHT
        } else {
            DecisionMode.FULL
        }
    }
}
