package com.evtanor.lifesecretary.query

/** 混合返回计划的输出 */
data class Answer(
    val text: String,
    val planType: String,
    val isHonest: Boolean = true,
)
