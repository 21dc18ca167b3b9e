/*
 * Memory origin string constants with display labels.
 */
package com.evtanor.lifesecretary.domain

object LifeMemorySource {
    const val MANUAL = "MANUAL"
    const val REVIEW = "REVIEW"

    fun label(sourceType: String): String {
        // Unknown values fall back to the manual label.
        return when (sourceType) {
            REVIEW -> "来自复盘"
            else -> "手动记录"
        }
    }
}
