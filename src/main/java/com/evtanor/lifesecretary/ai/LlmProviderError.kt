/*
 * Failure categories carried by Err; the mock provider returns BAD_RESPONSE, not retryable, for a
 * disallowed kind.
 */
package com.evtanor.lifesecretary.ai

/** Provider 错误分类 */
enum class LlmProviderError {
    NOT_CONFIGURED,
    NOT_LOGGED_IN,
    SERVER_NO_AI,
    UNAUTHORIZED,
    NETWORK,
    BAD_RESPONSE,

    PROVIDER_TIMEOUT,
    PROVIDER_RATE_LIMITED,
    PROVIDER_AUTH_FAILED,
    PROVIDER_BAD_RESPONSE,

    PRIVACY_CONFIRM_REQUIRED,
}
