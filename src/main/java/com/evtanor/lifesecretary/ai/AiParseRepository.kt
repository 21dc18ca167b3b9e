package com.evtanor.lifesecretary.ai

import com.evtanor.lifesecretary.ai.AiParseApi.AiParseApiError
import com.evtanor.lifesecretary.sync.AuthConfig
import com.evtanor.lifesecretary.sync.LifeMemorySyncConfig

/**
 * AI parse repository — orchestrates [AiParseApi] and exposes a Chinese UI
 * message for each failure mode so the caller can render it directly.
 *
 * **Resolved URL:** the repo itself never reads a build constant. Callers pass
 * a `baseUrlProvider` lambda that returns the URL to use.
 *
 * **Auth:** the repo never caches a token. Each call re-reads the current
 * session token lambda.
 */
class AiParseRepository(
    private val baseUrlProvider: () -> String,
    private val isLoggedInProvider: () -> Boolean,
    private val sessionTokenProvider: () -> String,
    private val api: AiParseApi = AiParseApi(),
    /** Runtime gate: returns true when user has granted AI data-processing consent. */
    private val aiConsentProvider: () -> Boolean = { true },
) {
    /**
     * Convenience for callers that want to wire providers off [LifeMemorySyncConfig]
     * and [AuthConfig] directly.
     */
    constructor(
        lifeMemorySyncConfig: LifeMemorySyncConfig,
        authConfig: AuthConfig,
        api: AiParseApi = AiParseApi(),
        aiConsentProvider: () -> Boolean = { true },
    ) : this(
        baseUrlProvider = { lifeMemorySyncConfig.baseUrl() },
        isLoggedInProvider = { authConfig.isLoggedIn() },
        sessionTokenProvider = { authConfig.sessionToken() },
        api = api,
        aiConsentProvider = aiConsentProvider,
    )

    // Every path through parse ends in one of these two variants; gate failures and API errors
    // both land in Failure with the message already filled in.
    sealed class Outcome {
        data class Success(
            val response: AiParseResponse,
            /** Concise Chinese summary the UI may render verbatim. */
            val summary: String,
        ) : Outcome()

        /** Failure carries a pre-rendered Chinese message ready for UI. */
        data class Failure(
            val error: AiParseApiError,
            val friendlyMessage: String,
        ) : Outcome()
    }

    /**
     * Runs a parse request. Failures reported by [AiParseApi] are surfaced as
     * [Outcome.Failure] with a Chinese message.
     *
     * Ordering of precondition checks (fail-fast, saves a network round-trip
     * when the caller is obviously not ready):
     *   1. Consent — user has granted AI data-processing consent.
     *   2. Base URL — caller has a usable URL.
     *   3. Login state — caller has a session.
     * After these, the repo forwards to [AiParseApi].
     */
    fun parse(request: AiParseRequest): Outcome {
        // 0. Consent gate.
        if (!aiConsentProvider()) {
            // Consent is checked before anything else, so the URL, login state and token are never
            // read without it, and a user who is also unconfigured sees the consent message.
            val err = AiParseApiError.PRIVACY_CONFIRM_REQUIRED
            return Outcome.Failure(error = err, friendlyMessage = friendlyMessageFor(err))
        }
        // 1. URL gate.
        val baseUrl = baseUrlProvider()
        // Blank covers empty and whitespace-only URLs; both count as not configured and no request
        // is sent.
        if (baseUrl.isBlank()) {
            val err = AiParseApiError.NOT_CONFIGURED
            return Outcome.Failure(error = err, friendlyMessage = friendlyMessageFor(err))
        }
        // 2. Login gate.
        if (!isLoggedInProvider()) {
            // The token provider is consulted only after login is confirmed.
            val err = AiParseApiError.NOT_LOGGED_IN
            return Outcome.Failure(error = err, friendlyMessage = friendlyMessageFor(err))
        }
        // 3. Live call. `sessionTokenProvider()` is consulted once per call
        // so the token is never cached here.
        val token = sessionTokenProvider()
        // Ok and Err each map one-to-one onto Outcome; the error value passes through unchanged.
        return when (val apiResult = api.parse(baseUrl, token, request)) {
            is AiParseApi.Result.Ok ->
                Outcome.Success(
                    response = apiResult.response,
                    summary = buildSummary(apiResult.response),
                )
            is AiParseApi.Result.Err ->
                Outcome.Failure(
                    error = apiResult.error,
                    friendlyMessage = friendlyMessageFor(apiResult.error),
                )
        }
    }

    /** Maps a typed error to its Chinese UI message. */
    fun friendlyMessageFor(error: AiParseApiError): String = when (error) {
        // This when has no else branch, so adding an AiParseApiError value fails compilation until
        // it gets a message here.
        AiParseApiError.NOT_LOGGED_IN ->
            "请先到「账号与同步设置」→「登录 / 注册 / 退出登录」登录后再使用 AI 解析"
        AiParseApiError.NOT_CONFIGURED ->
            "请先到「账号与同步设置」→「配置同步服务地址」设置同步地址"
        AiParseApiError.SERVER_NO_AI ->
            "当前同步服务暂不支持 AI 解析"
        AiParseApiError.PERMISSION_REQUIRED ->
            "需要 AI 体验资格码。获取方式：关注公众号私信回复「体验码」"
        AiParseApiError.UNAUTHORIZED ->
            "登录状态已失效，请重新登录"
        AiParseApiError.NETWORK ->
            "AI 解析服务不可达，稍后重试"
        AiParseApiError.BAD_RESPONSE ->
            "AI 解析服务返回异常，稍后重试"
        AiParseApiError.PROVIDER_TIMEOUT ->
            "AI 服务超时，稍后重试"
        AiParseApiError.PROVIDER_RATE_LIMITED ->
            "AI 服务繁忙，稍后重试"
        AiParseApiError.PROVIDER_AUTH_FAILED ->
            "AI 服务认证失败，请联系管理员"
        AiParseApiError.PROVIDER_BAD_RESPONSE ->
            "AI 服务返回异常，稍后重试"
        // consent gate
        AiParseApiError.PRIVACY_CONFIRM_REQUIRED ->
            "请先同意 AI 数据处理协议"
    }

    // Exhaustive over the candidate variants. Example: a checklist titled 买菜 with 3 items gives
    // 候选清单：买菜（3 项）.
    private fun buildSummary(response: AiParseResponse): String =
        when (val c = response.candidate) {
            is AiParseCandidate.Reminder -> "候选提醒标题：${c.title}"
            is AiParseCandidate.Memory -> "候选记忆摘要：${c.contentPreview}"
            is AiParseCandidate.Checklist -> "候选清单：${c.title}（${c.items.size} 项）"
        }
}
