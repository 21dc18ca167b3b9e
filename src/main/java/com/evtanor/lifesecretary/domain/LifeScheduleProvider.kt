/*
 * Abstracts looking up the time of day for a schedule anchor.
 */
package com.evtanor.lifesecretary.domain

interface LifeScheduleProvider {
    fun getTime(anchor: LifeScheduleAnchor): ClockTime
}
