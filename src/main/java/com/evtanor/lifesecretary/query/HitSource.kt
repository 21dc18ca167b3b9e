package com.evtanor.lifesecretary.query

/** 命中结果来源 */
enum class HitSource { LOCATION_MEMORY, LOCATION_FACT, CHECKLIST, REMINDER, MEMORY, PLAIN_TEXT }
