package com.evtanor.lifesecretary.ai

/**
 * 功能项在前端的可见性分类。
 *
 * - [VISIBLE_MOCK]    ：假数据或 mock preview 状态
 * - [VISIBLE_DISABLED]：当前不允许执行（禁止动作）
 * - [VISIBLE_OFF]     ：未开启（未授权/未同意）
 * - [NOT_VISIBLE]     ：不展示
 */
enum class FeatureVisibility {
    /** 假数据或 mock preview 状态 */
    VISIBLE_MOCK,
    /** 禁止动作项（当前不允许执行） */
    VISIBLE_DISABLED,
    /** 未开启（未授权/未同意） */
    VISIBLE_OFF,
    /** 不展示 */
    NOT_VISIBLE,
}
