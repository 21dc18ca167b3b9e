/*
 * Renders a scenario suggestion as plain multi-line text. The first line is the category's display
 * name and the second is the title with its edit hints. After that come one line each for required
 * items, optional items and reminders, and user habit hints are appended only when there are any.
 * A null suggestion gives empty text.
 */
package com.evtanor.lifesecretary.ai

/**
 * 把 [ScenarioSuggestionPolicy.ScenarioSuggestion] 拼成可写入候选描述的辅助文本。
 */
object ScenarioSuggestionComposer {

    /**
     * 把建议转为辅助文本；头部为场景类别的展示名。建议为空时返回空串。
     */
    fun compose(suggestion: ScenarioSuggestionPolicy.ScenarioSuggestion?): String {
        if (suggestion == null) return ""
        return buildString {
            append("${suggestion.scenario.displayName()}\n")
            append("(${suggestion.title} — 可编辑 / 可删除 / 可保存为模板)\n")
            append("")
            // An empty list writes the fallback literal instead, so each section label still sits
            // on its own line.
            append(suggestion.coreRequired.takeIf { it.isNotEmpty() }?.joinToString("") ?: "")
            append("\n")
            append("")
            append(suggestion.optionals.takeIf { it.isNotEmpty() }?.joinToString("") ?: "")
            append("\n")
            append("")
            append(suggestion.reminders.takeIf { it.isNotEmpty() }?.joinToString("") ?: "")
            // The reminders line ends without a newline, so the habit hints continue on that same
            // last line.
            if (suggestion.userHabitHints.isNotEmpty()) {
                append("")
                append(suggestion.userHabitHints.joinToString(""))
            }
        }
    }

    private fun ScenarioSuggestionPolicy.ScenarioCategory.displayName(): String {
        // This when has no else branch, so adding a category to the enum breaks compilation until
        // the new category is mapped here.
        return when (this) {
            ScenarioSuggestionPolicy.ScenarioCategory.TRAVEL -> ""
            ScenarioSuggestionPolicy.ScenarioCategory.WORK -> ""
            ScenarioSuggestionPolicy.ScenarioCategory.GOVERNMENT -> ""
            ScenarioSuggestionPolicy.ScenarioCategory.MEDICAL -> ""
            ScenarioSuggestionPolicy.ScenarioCategory.SCHOOL -> ""
            ScenarioSuggestionPolicy.ScenarioCategory.FAMILY -> ""
            ScenarioSuggestionPolicy.ScenarioCategory.HEALTH -> ""
            ScenarioSuggestionPolicy.ScenarioCategory.SHOPPING -> ""
            ScenarioSuggestionPolicy.ScenarioCategory.SOCIAL -> ""
            ScenarioSuggestionPolicy.ScenarioCategory.FESTIVAL -> ""
            ScenarioSuggestionPolicy.ScenarioCategory.VEHICLE -> ""
            ScenarioSuggestionPolicy.ScenarioCategory.PET -> ""
            ScenarioSuggestionPolicy.ScenarioCategory.FINANCE -> ""
            ScenarioSuggestionPolicy.ScenarioCategory.DOCUMENT -> ""
            ScenarioSuggestionPolicy.ScenarioCategory.CUSTOM -> ""
        }
    }
}
