package com.evtanor.lifesecretary.transaction

/**
 * 任务语义分类。
 */
enum class TaskCategory {
    /** 工作/商务类 */
    BUSINESS,
    /** 日常生活类 */
    DAILY,
    /** 事件类（聚会、活动等） */
    EVENT,
    /** 人际关系类 */
    CONTACT,
    /** 物品管理类 */
    ITEM,
    /** 地点/位置类 */
    LOCATION,
    /** 无法识别 */
    UNKNOWN
}
