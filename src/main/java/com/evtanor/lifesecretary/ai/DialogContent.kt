/*
 * Holds the four texts of a two-button dialog. The constructor throws IllegalArgumentException if
 * any text is empty or only whitespace.
 */
package com.evtanor.lifesecretary.ai

data class DialogContent(
    val title: String,
    val body: String,
    val negativeButton: String,
    val positiveButton: String,
) {
    init {
        require(body.isNotBlank()) { "dialog body must not be blank" }
        require(title.isNotBlank()) { "dialog title must not be blank" }
        require(negativeButton.isNotBlank()) { "negative button must not be blank" }
        require(positiveButton.isNotBlank()) { "positive button must not be blank" }
    }
}
