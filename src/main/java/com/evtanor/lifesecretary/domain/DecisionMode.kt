/*
 * Selects between a FULL and a LIGHT decision mode.
 */
package com.evtanor.lifesecretary.domain

enum class DecisionMode {
    FULL,
    LIGHT,
}
