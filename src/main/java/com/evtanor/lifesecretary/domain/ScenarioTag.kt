/*
 * Scenario categories; a ReminderDraft carries at most one, or null.
 */
package com.evtanor.lifesecretary.domain

enum class ScenarioTag {
    TRAVEL,
    WORK,
    GOVERNMENT,
    MEDICAL,
    SCHOOL,
    FAMILY,
    HEALTH,
    SHOPPING,
    SOCIAL,
    FESTIVAL,
    VEHICLE,
    PET,
    DOCUMENT,
    FINANCE,
    CUSTOM
}
