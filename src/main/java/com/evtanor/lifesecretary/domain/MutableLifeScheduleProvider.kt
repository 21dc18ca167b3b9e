/*
 * Extends anchor time lookup with per-anchor overrides and a reset.
 */
package com.evtanor.lifesecretary.domain

interface MutableLifeScheduleProvider : LifeScheduleProvider {
    fun setTime(anchor: LifeScheduleAnchor, time: ClockTime)

    fun resetDefaults()
}
