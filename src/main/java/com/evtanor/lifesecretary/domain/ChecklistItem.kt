/*
 * Holds one checklist entry as an immutable value.
 */
package com.evtanor.lifesecretary.domain

data class ChecklistItem(
    val id: Long,
    val name: String,
    val checked: Boolean = false,
    val source: ChecklistSource = ChecklistSource.USER
) {
    /**
     * Gives id 0 and source USER.
     */
    constructor(name: String, checked: Boolean) : this(0L, name, checked)
}
