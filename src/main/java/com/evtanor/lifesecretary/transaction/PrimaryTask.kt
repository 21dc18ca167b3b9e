package com.evtanor.lifesecretary.transaction

/**
 * The primary task extracted from the input text.
 *
 * @property title The task title.
 * @property type The business type of the primary task.
 * @property confidence Confidence score of this extraction.
 */
data class PrimaryTask(
    val title: String,

    val type: PrimaryTaskType,

    val confidence: Float,
)
