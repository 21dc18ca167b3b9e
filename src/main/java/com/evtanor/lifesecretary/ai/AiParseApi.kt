/*
 * Sends a parse request to the backend as an authenticated JSON POST and turns the outcome into a
 * Result: an Ok wrapping the decoded response or an Err carrying one AiParseApiError. parse runs
 * synchronously on the calling thread. It first checks configuration and token locally, then maps
 * the HTTP status, and for other failed statuses reads the body's code field through
 * parseProviderErrorCode. The OkHttpClient is the only shared state; by default it is built from
 * the companion's timeouts, and a caller may pass its own.
 */
package com.evtanor.lifesecretary.ai

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * 将 [AiParseRequest] 发送到后端 AI 解析接口。
 *
 * 注意：
 * - 基础地址为空或会话令牌缺失时直接返回错误，不发起请求。
 * - 这里不会存储认证令牌。
 */
class AiParseApi(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build(),
) {

    /**
     * Outcome of parse: Ok holds the decoded response, Err holds one mapped error code.
     */
    sealed class Result {
        data class Ok(val response: AiParseResponse) : Result()
        data class Err(val error: AiParseApiError) : Result()
    }

    /**
     * NOT_CONFIGURED and NOT_LOGGED_IN arise before any request is made; the others come from the
     * HTTP status, an unreadable or malformed body, a failed call, or the error body's code field.
     */
    enum class AiParseApiError {
        NOT_LOGGED_IN,
        NOT_CONFIGURED,
        SERVER_NO_AI,
        UNAUTHORIZED,
        PERMISSION_REQUIRED,
        NETWORK,
        BAD_RESPONSE,
        PROVIDER_TIMEOUT,
        PROVIDER_RATE_LIMITED,
        PROVIDER_AUTH_FAILED,
        PROVIDER_BAD_RESPONSE,
        PRIVACY_CONFIRM_REQUIRED,
    }

    /** 同步解析请求；需在后台线程调用。 */
    fun parse(
        baseUrl: String,
        sessionToken: String?,
        request: AiParseRequest,
    ): Result {
        // Configuration is checked before the token, so a blank base URL with no token reports
        // NOT_CONFIGURED; neither case touches the network.
        if (baseUrl.isBlank()) return Result.Err(AiParseApiError.NOT_CONFIGURED)
        if (sessionToken.isNullOrBlank()) return Result.Err(AiParseApiError.NOT_LOGGED_IN)

        // Trailing slashes are stripped so the path joins with a single slash, e.g. base "host//"
        // becomes "host/api/v1/ai/parse".
        val url = baseUrl.trimEnd('/') + ENDPOINT_PATH
        val httpRequest = Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer $sessionToken")
            .addHeader("Content-Type", "application/json")
            .post(request.toJson().toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        return try {
            // use closes the response on every path; since use is inline, the return statements in
            // the catch blocks below exit parse directly and still close the response.
            client.newCall(httpRequest).execute().use { resp ->
                val code = resp.code
                when (code) {
                    401 -> Result.Err(AiParseApiError.UNAUTHORIZED)
                    // Any 403 maps to PERMISSION_REQUIRED; a failed body read counts as an empty
                    // body rather than a network error.
                    403 -> {
                        val body = try {
                            resp.body?.string().orEmpty()
                        } catch (e: IOException) {
                            ""
                        }
                        if (body.contains("permission_required") ||
                            body.contains("invite_code")
                        ) {
                            Result.Err(AiParseApiError.PERMISSION_REQUIRED)
                        } else {
                            Result.Err(AiParseApiError.PERMISSION_REQUIRED)
                        }
                    }
                    404 -> Result.Err(AiParseApiError.SERVER_NO_AI)
                    else -> {
                        // Covers non-2xx statuses other than 401, 403 and 404. For example, a 429
                        // with body {"code":"PROVIDER_RATE_LIMITED"} gives PROVIDER_RATE_LIMITED,
                        // while an unreadable, non-JSON or unknown-code body falls back to
                        // NETWORK.
                        if (!resp.isSuccessful) {
                            val body = try {
                                resp.body?.string().orEmpty()
                            } catch (e: IOException) {
                                return Result.Err(AiParseApiError.NETWORK)
                            }
                            val mappedError = parseProviderErrorCode(body)
                            Result.Err(mappedError ?: AiParseApiError.NETWORK)
                        } else {
                            val raw = try {
                                resp.body?.string().orEmpty()
                            } catch (e: IOException) {
                                return Result.Err(AiParseApiError.BAD_RESPONSE)
                            }
                            // An empty 2xx body, or one that is not a JSON object, counts as
                            // BAD_RESPONSE rather than an empty result.
                            if (raw.isBlank()) return Result.Err(AiParseApiError.BAD_RESPONSE)
                            val json = try {
                                JSONObject(raw)
                            } catch (e: JSONException) {
                                return Result.Err(AiParseApiError.BAD_RESPONSE)
                            }
                            try {
                                // Only JSONException from fromJson is mapped here; any other
                                // exception it throws escapes parse.
                                Result.Ok(AiParseResponse.fromJson(json))
                            } catch (e: JSONException) {
                                Result.Err(AiParseApiError.BAD_RESPONSE)
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // IOException from execute, such as a timeout or connection failure, becomes NETWORK.
            Result.Err(AiParseApiError.NETWORK)
        }
    }

    /**
     * Reads the code field from an error body. It returns null for blank or non-JSON bodies and
     * for a missing or unrecognised code, so the caller defaults to NETWORK. The ai, asr and tts
     * permission codes all collapse into PERMISSION_REQUIRED.
     */
    private fun parseProviderErrorCode(body: String): AiParseApiError? {
        if (body.isBlank()) return null
        val json = try {
            JSONObject(body)
        } catch (e: JSONException) {
            return null
        }
        return when (json.optString("code", "")) {
            "PROVIDER_TIMEOUT" -> AiParseApiError.PROVIDER_TIMEOUT
            "PROVIDER_RATE_LIMITED" -> AiParseApiError.PROVIDER_RATE_LIMITED
            "PROVIDER_AUTH_FAILED" -> AiParseApiError.PROVIDER_AUTH_FAILED
            "PROVIDER_BAD_RESPONSE" -> AiParseApiError.PROVIDER_BAD_RESPONSE
            "PRIVACY_CONFIRM_REQUIRED" -> AiParseApiError.PRIVACY_CONFIRM_REQUIRED
            "ai_permission_required" -> AiParseApiError.PERMISSION_REQUIRED
            "asr_permission_required" -> AiParseApiError.PERMISSION_REQUIRED
            "tts_permission_required" -> AiParseApiError.PERMISSION_REQUIRED
            else -> null
        }
    }

    companion object {
        /** 后端 AI 解析接口路径（相对基础地址）。 */
        const val ENDPOINT_PATH = "/api/v1/ai/parse"

        /** 网络层读取超时。 */
        const val READ_TIMEOUT_SECONDS = 25L

        /** 网络层写入超时。 */
        const val WRITE_TIMEOUT_SECONDS = 15L

        /** 网络层连接超时。 */
        const val CONNECT_TIMEOUT_SECONDS = 10L

        /**
         * Media type attached to the serialized request JSON in parse.
         */
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
