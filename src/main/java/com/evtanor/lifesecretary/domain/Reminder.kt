/*
 * Models one reminder, with repeat and review settings and a checklist stored as items or as
 * marked-up text parsed on demand.
 */
package com.evtanor.lifesecretary.domain

data class Reminder(
    val id: String,
    val title: String,
    val rawText: String,
    val triggerAt: Long,
    val createdAt: Long,
    val repeatType: String = ReminderRepeat.NONE,
    val checklistText: String = "",
    val checklistItems: List<ChecklistItem> = emptyList(),
    val reviewType: String = ReminderReview.NONE,
    val reviewNote: String = "",
    val reviewedAt: Long? = null,
) {
    val isRecurring: Boolean get() = ReminderRepeat.isRecurring(repeatType)

    /**
     * Keeps only lines marked [x] in either case, with the marker stripped; "[ ] milk\n[x] eggs"
     * gives ["eggs"].
     */
    fun checklistItems(): List<String> {
        return checklistText
            .lines()
            .map { it.trim() }
            .filter { it.startsWith("[x]", ignoreCase = true) }
            .map { it.replace(Regex("""^\[(x|X)\]\s*"""), "").trim() }
            .filter { it.isNotBlank() }
    }

    /**
     * Stored items win; otherwise each non-blank line becomes an item numbered from 1 and checked
     * if marked [x], so that text gives milk (1) and checked eggs (2).
     */
    fun checklistItemsV2(): List<ChecklistItem> {
        if (checklistItems.isNotEmpty()) return checklistItems
        return checklistText
            .lines()
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .mapIndexed { index, line ->
                ChecklistItem(
                    id = index + 1L,
                    name = line.replace(Regex("""^\[[ xX]\]\s*"""), "").trim(),
                    checked = line.startsWith("[x]", ignoreCase = true),
                    source = ChecklistSource.USER,
                )
            }
    }

    /**
     * False when no line is checked, as it uses checklistItems().
     */
    fun hasChecklist(): Boolean = checklistItems().isNotEmpty()
    fun hasReviewNote(): Boolean = reviewNote.isNotBlank()
    val isReviewed: Boolean get() = reviewedAt != null
}
