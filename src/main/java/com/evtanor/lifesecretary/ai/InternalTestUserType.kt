package com.evtanor.lifesecretary.ai

/** 内测用户类型及各自配额。 */
enum class InternalTestUserType(val quota: Int) {
    /** 深度用户（2 名） */
    DEEP(2),
    /** 普通用户（3 名） */
    NORMAL(3),
    /** 轻量用户（5 名） */
    LIGHT(5);

    companion object {
        /** 总配额：10 名。 */
        const val TOTAL_QUOTA = 10

        /**
         * 2 + 3 + 5 = 10, matching TOTAL_QUOTA.
         */
        fun quotaSum(): Int = values().sumOf { it.quota }
    }
}
