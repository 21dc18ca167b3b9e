/*
 * Extraction result: short title, optional action word, category, source and confidence.
 */
package com.evtanor.lifesecretary.transaction

data class PrimaryTaskV2(
    val title: String,
    val action: String?,
    val category: TaskCategory,
    val source: ExtractionSource,
    val confidence: Float
)
