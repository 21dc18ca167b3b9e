/*
 * Answers every anchor with its built-in defaultTime and keeps no state.
 */
package com.evtanor.lifesecretary.domain

object DefaultLifeScheduleProvider : LifeScheduleProvider {
    override fun getTime(anchor: LifeScheduleAnchor): ClockTime {
        return anchor.defaultTime
    }
}
