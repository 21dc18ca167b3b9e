/*
 * Contract for parse backends: a name, a session requirement, and a suspending parse.
 */
package com.evtanor.lifesecretary.ai

/**
 * Provider 抽象。
 */
interface LlmProvider {
    val providerName: String
    /** 是否要求登录 session。 */
    val requiresSession: Boolean

    suspend fun parse(request: LlmParseRequest): LlmParseResult
}
