/*
 * Failure kinds a provider can report in an error result; each error result also says whether it
 * may be retried.
 */
package com.evtanor.lifesecretary.asr

enum class AsrProviderError {
    NOT_CONFIGURED,
    NOT_AVAILABLE,
    PERMISSION_NOT_REQUIRED,
    USER_CANCELLED,
    NETWORK,
    BAD_RESPONSE,
    PROVIDER_TIMEOUT,
    PROVIDER_RATE_LIMITED,
    PROVIDER_AUTH_FAILED,
    PROVIDER_BAD_RESPONSE,
    PRIVACY_CONFIRM_REQUIRED
}
