package com.evtanor.lifesecretary.ai

/** 功能项的点击动作类型。 */
enum class FeatureClickAction {
    /** 路由到智能秘书 mock 页面（仅表示入口意图，不带副作用） */
    ROUTE_TO_ASSISTANT_MOCK,
    /** 弹对话框，请求同意 TOTAL */
    OPEN_LAYER_DIALOG_TOTAL,
    /** 日程分层：弹对话框，请求同意 SCHEDULE */
    OPEN_LAYER_DIALOG_SCHEDULE,
    /** 记忆建议分层：弹对话框，请求同意 MEMORY */
    OPEN_LAYER_DIALOG_MEMORY,
    /** 主动陪伴分层：弹对话框，仅授权不即时启用 */
    OPEN_LAYER_DIALOG_PROACTIVE,
    /** 禁止动作项：显示不可用说明 */
    SHOW_DISABLED_NOTE,
    /** 占位，未接入 */
    NOT_IMPLEMENTED,
}
