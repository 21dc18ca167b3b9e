package com.evtanor.lifesecretary.ai

/**
 * 本文件只声明常量，不启动任何调度。
 */
object ProactiveDefaultOff {
    /** 每周上限 */
    const val WEEKLY_MAX_PUSHES = 2
}
