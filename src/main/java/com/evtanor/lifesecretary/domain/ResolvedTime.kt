/*
 * Trigger time in milliseconds, optional display text, and a repeat label defaulting to NONE.
 */
package com.evtanor.lifesecretary.domain

data class ResolvedTime(
    val triggerAtMillis: Long,
    val absoluteText: String? = null,
    val repeatType: String = "NONE"
)
