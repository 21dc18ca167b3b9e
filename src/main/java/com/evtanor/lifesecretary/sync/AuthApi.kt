/*
 * Wraps the server's auth endpoints in blocking OkHttp calls. Each public method builds a JSON
 * body and passes it to a typed helper, and every helper ends in executeRaw. executeRaw sends the
 * request on the calling thread and runs the callback before it returns. A 2xx reply becomes an
 * object picked by path suffix in parseSuccess, and any other status becomes an AuthApiException
 * from parseError. Transport and parse errors reach the callback as IOException failures.
 */
package com.evtanor.lifesecretary.sync

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * 多用户认证 API：注册、登录、登出、查询当前用户与找回密码。
 */
class AuthApi(
    private val baseUrl: String,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build(),
) {
    fun register(req: AuthRegisterRequest, onResult: (Result<AuthSessionResponse>) -> Unit) {
        val body = JSONObject().apply {
            put("username", req.username)
            put("password", req.password)
            put("displayName", req.displayName)
            put("email", req.email)
            put("inviteCode", req.inviteCode)
        }.toString()
        executeAsSession("/api/v1/auth/register", body, sessionToken = null, onResult)
    }

    /**
     * The /password-reset/request suffix is what makes parseSuccess build a PasswordResetResponse,
     * so the cast below holds only while that routing stays.
     */
    fun requestPasswordReset(
        req: PasswordResetRequest,
        onResult: (Result<PasswordResetResponse>) -> Unit,
    ) {
        val body = JSONObject().apply { put("identifier", req.identifier) }.toString()
        executeAsReset("/api/v1/auth/password-reset/request", body) { result ->
            onResult(result.mapCatching { it as? PasswordResetResponse ?: throw IOException("unexpected password-reset payload type") })
        }
    }

    /**
     * The reply goes through the session branch of parseSuccess, so it must still be a JSON
     * object, even though its fields are dropped and only success or failure is reported.
     */
    fun confirmPasswordReset(
        req: PasswordResetConfirmRequest,
        onResult: (Result<Unit>) -> Unit,
    ) {
        val body = JSONObject().apply {
            // The request's token is sent under the JSON key "code".
            put("code", req.token)
            put("newPassword", req.newPassword)
        }.toString()
        executeAsReset("/api/v1/auth/password-reset/confirm", body) { result ->
            onResult(result.map { })
        }
    }

    fun login(req: AuthLoginRequest, onResult: (Result<AuthSessionResponse>) -> Unit) {
        val body = JSONObject().apply {
            put("username", req.username)
            put("password", req.password)
        }.toString()
        executeAsSession("/api/v1/auth/login", body, sessionToken = null, onResult)
    }

    fun logout(sessionToken: String, onResult: (Result<Unit>) -> Unit) {
        // An empty string rather than null makes this a POST with an empty body, and a 2xx reply
        // still fails unless its body is a JSON object.
        executeAsSession("/api/v1/auth/logout", "", sessionToken, onResult = { r -> onResult(r.map { }) })
    }

    fun me(sessionToken: String, onResult: (Result<AuthMeResponse>) -> Unit) {
        // A null body makes executeRaw issue a GET, and the /me suffix selects the AuthMeResponse
        // parser.
        executeAsMe("/api/v1/auth/me", null, sessionToken, onResult)
    }

    private fun executeAsSession(
        path: String,
        body: String?,
        sessionToken: String?,
        onResult: (Result<AuthSessionResponse>) -> Unit,
    ) {
        // mapCatching turns a wrong payload type into an IOException failure instead of a thrown
        // ClassCastException.
        executeRaw(path, body, sessionToken) { result ->
            onResult(
                result.mapCatching { raw ->
                    raw as? AuthSessionResponse ?: throw IOException("unexpected payload type")
                },
            )
        }
    }

    private fun executeAsReset(
        path: String,
        body: String?,
        onResult: (Result<Any?>) -> Unit,
    ) {
        // No session token is passed, so no Authorization header is sent, and the untyped result
        // is left for the caller to narrow.
        executeRaw(path, body, null, onResult)
    }

    private fun executeAsMe(
        path: String,
        body: String?,
        sessionToken: String?,
        onResult: (Result<AuthMeResponse>) -> Unit,
    ) {
        executeRaw(path, body, sessionToken) { result ->
            onResult(
                result.mapCatching { raw ->
                    raw as? AuthMeResponse ?: throw IOException("unexpected payload type")
                },
            )
        }
    }

    /**
     * execute() is synchronous, so the caller's thread waits until the response arrives or a
     * timeout ends the call (10 s connect, 15 s read/write with the default client).
     */
    private fun executeRaw(
        path: String,
        body: String?,
        sessionToken: String?,
        onResult: (Result<Any?>) -> Unit,
    ) {
        // Trailing slashes are stripped, so a base of "srv/" plus "/api/v1/auth/me" gives
        // "srv/api/v1/auth/me" with no double slash.
        val url = baseUrl.trimEnd('/') + path
        val req = Request.Builder()
            .url(url)
            .apply {
                if (!sessionToken.isNullOrBlank()) {
                    addHeader("Authorization", "Bearer $sessionToken")
                }
                // Whether a body is present decides the method: non-null means POST and null means
                // GET.
                if (body != null) {
                    addHeader("Content-Type", "application/json")
                    post(body.toRequestBody(JSON_MEDIA_TYPE))
                } else {
                    get()
                }
            }
            .build()
        try {
            // use closes the response on every path, and the body is read as text before the
            // status check so error bodies can be parsed too.
            client.newCall(req).execute().use { response ->
                val bodyText = response.body?.string().orEmpty()
                // A 2xx reply with a non-JSON body makes parseSuccess throw an IOException, and
                // the catch below delivers it as a failure.
                if (response.isSuccessful) {
                    onResult(Result.success(parseSuccess(path, bodyText)))
                } else {
                    onResult(Result.failure(parseError(response.code, bodyText)))
                }
            }
        } catch (e: IOException) {
            onResult(Result.failure(e))
        }
    }

    private fun parseSuccess(path: String, body: String): Any? {
        // An empty body also lands here, because JSONObject("") throws JSONException.
        val json = try { JSONObject(body) } catch (_: JSONException) {
            throw IOException("auth endpoint returned non-JSON: $body")
        }
        // Routing uses only the path suffix, so any endpoint not ending in /me or
        // /password-reset/request is parsed as a session.
        return if (path.endsWith("/me")) {
            // Missing fields fall back to 0 or empty text, and the email check turns an absent,
            // empty or JSON-null email into null.
            AuthMeResponse(
                ownerId = json.optLong("ownerId", 0L),
                username = json.optString("username", ""),
                displayName = json.optString("displayName", ""),
                email = json.optString("email", "").takeIf { it.isNotEmpty() && !json.isNull("email") },
                createdAt = json.optLong("createdAt", 0L),
            )
        } else if (path.endsWith("/password-reset/request")) {
            PasswordResetResponse(
                ok = json.optBoolean("ok", false),
                message = json.optString("message", ""),
            )
        } else {
            // A reply without a token still succeeds here, with an empty token and an ownerId of
            // 0.
            AuthSessionResponse(
                token = json.optString("token", ""),
                ownerId = json.optLong("ownerId", 0L),
                displayName = json.optString("displayName", ""),
                expiresAt = json.optLong("expiresAt", 0L),
                email = json.optString("email", "").takeIf { it.isNotEmpty() && !json.isNull("email") },
            )
        }
    }

    private fun parseError(code: Int, body: String): Throwable {
        val errorCode = try {
            // A non-JSON error body leaves errorCode empty, so a 502 falls through to "认证失败 (HTTP
            // 502)".
            JSONObject(body).optString("error", "")
        } catch (_: JSONException) {
            ""
        }
        // 错误码逐一映射中文文案，未知 code 统一兜底。
        val message = when (errorCode) {
            "invite_code_not_configured" -> "内测邀请码服务未配置，请联系管理员"
            "invite_code_required" -> "请输入内测邀请码"
            "invite_code_invalid" -> "内测邀请码无效，请确认后重试"
            "registration_disabled" -> "当前仅限内测，注册暂未开放"
            "invalid_username" -> "用户名格式：3-32 位字母数字"
            "invalid_display_name" -> "昵称为空或过长"
            "invalid_email" -> "邮箱格式不正确"
            "email_invalid" -> "邮箱格式不正确"
            "email_already_exists" -> "该邮箱已被使用"
            "username_taken" -> "用户名已被占用"
            "email_required" -> "请输入用于找回密码的邮箱"
            "invalid_credentials" -> "用户名或密码错误"
            "weak_password" -> "密码太弱（至少 8 位）"
            "invalid_token" -> "登录信息无效或已被撤销"
            "expired_token" -> "登录已过期"
            "missing_token" -> "未提供登录信息"
            "reset_token_required" -> "请输入找回密码验证码"
            "reset_token_invalid_or_expired" -> "找回密码验证码无效或已过期"
            else -> "认证失败 (HTTP $code)"
        }
        // The raw server code is kept as reason, empty when absent, so callers can branch on it
        // rather than on the localized text.
        return AuthApiException(code, errorCode, message)
    }

    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
