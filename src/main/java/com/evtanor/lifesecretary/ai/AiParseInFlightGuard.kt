package com.evtanor.lifesecretary.ai

import kotlin.math.max

/**
 * 解析请求的重入与冷却保护：
 * - 同一时刻仅允许一次解析 in-flight
 * - 调用 `markRateLimited` 后附加冷却窗口，窗口内拒绝进入
 * - guard 暴露 `tryEnter() -> EnterResult`，调用方据此决定放行/丢弃
 */
class AiParseInFlightGuard(
    /**
     * 冷却窗口（毫秒，默认 5 秒）。
     */
    private val cooldownWindowMs: Long = 5_000L
) {
    private var inFlight: Boolean = false
    private var cooldownUntilMs: Long = 0L

    enum class EnterResult {
        /** 允许执行；调用方需在结束后 exit() 解锁 */
        ALLOWED,
        /** 已有请求 in-flight，拒绝本次 */
        IN_FLIGHT,
        /** 处于冷却窗口内，拒绝本次 */
        COOLING_DOWN
    }

    /** 尝试进入解析临界区；返回 ALLOWED 表示成功占坑 */
    fun tryEnter(nowMs: Long): EnterResult {
        if (inFlight) return EnterResult.IN_FLIGHT
        // A running request is reported as IN_FLIGHT even during a cooldown, and the slot is only
        // taken once both checks pass.
        if (nowMs < cooldownUntilMs) return EnterResult.COOLING_DOWN
        inFlight = true
        return EnterResult.ALLOWED
    }

    /** 释放占坑 */
    fun exit() {
        inFlight = false
    }

    /** 登记冷却窗口终点（只会延长，不会缩短） */
    fun markRateLimited(nowMs: Long) {
        // Repeated calls can only push the end later. With the end at 10000, calling at 3000 with
        // a 5000 window keeps 10000.
        cooldownUntilMs = max(cooldownUntilMs, nowMs + cooldownWindowMs)
    }

    /** 当前是否 in-flight */
    fun isInFlight(): Boolean = inFlight

    /** 当前是否处于冷却窗口内 */
    fun isCoolingDown(nowMs: Long): Boolean = nowMs < cooldownUntilMs
}
