/*
 * Coarse task kinds: event, action, item, person, or unknown.
 */
package com.evtanor.lifesecretary.transaction

enum class PrimaryTaskType {
    EVENT,
    ACTION,
    ITEM,
    PERSON,
    UNKNOWN
}
