package com.evtanor.lifesecretary.domain

/** Checklist item with its checked state. */
data class ChecklistItemView(
    val name: String,
    val checked: Boolean,
)
