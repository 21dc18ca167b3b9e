/*
 * Named daily moments, each matched by phrases and mapped to a default time.
 */
package com.evtanor.lifesecretary.domain

enum class LifeScheduleAnchor(
    val label: String,
    val phrases: List<String>,
    val defaultTime: ClockTime
) {
    BREAKFAST_AFTER(
        label = "早饭后",
        phrases = listOf("早饭后", "早餐后"),
        defaultTime = ClockTime(8, 30)
    ),
    LUNCH_AFTER(
        label = "午饭后",
        phrases = listOf("午饭后", "午餐后", "中饭后"),
        defaultTime = ClockTime(13, 0)
    ),
    DINNER_AFTER(
        label = "晚饭后",
        phrases = listOf("晚饭后", "晚餐后"),
        defaultTime = ClockTime(19, 0)
    ),
    BEFORE_SLEEP(
        label = "睡前",
        phrases = listOf("睡前", "睡觉前"),
        defaultTime = ClockTime(22, 30)
    );

    companion object {
        /**
         * Returns the first anchor whose phrase equals the whole text, paired with that phrase;
         * substrings don't match, and null means no match.
         */
        fun fromText(text: String): Pair<LifeScheduleAnchor, String>? {
            // Declaration order of entries decides the winner if a phrase repeats.
            return entries.firstNotNullOfOrNull { anchor ->
                anchor.phrases.firstOrNull { phrase -> text == phrase }?.let { phrase ->
                    anchor to phrase
                }
            }
        }
    }
}
