package com.evtanor.lifesecretary.transaction

/**
 * 任务实体识别结果。
 */
data class TaskEntity(
    val person: String?,
    val location: String?,
    val objectName: String?
)
