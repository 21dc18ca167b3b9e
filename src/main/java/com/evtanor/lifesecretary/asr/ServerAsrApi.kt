/*
 * Uploads a recorded audio file to the sync server's transcription endpoint and reduces the
 * outcome to Ok, with text and provider, or Err, with a user-facing Chinese message. transcribe
 * validates the config and session, reads and Base64-encodes the whole file into a JSON body, and
 * posts it with a bearer token. The OkHttp execute call blocks the calling thread until the reply
 * arrives or a timeout fires. friendlyMessage turns server error codes, or failing those the HTTP
 * status, into messages.
 */
package com.evtanor.lifesecretary.asr

import java.io.File
import java.io.IOException
import java.util.Base64
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

class ServerAsrApi(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()
) {
    sealed class Result {
        data class Ok(val text: String, val provider: String) : Result()
        data class Err(val message: String) : Result()
    }

    fun transcribe(
        baseUrl: String,
        sessionToken: String,
        audioFile: File,
        durationMs: Long,
        clientVersion: String
    ): Result {
        // These checks return before any file or network I/O, so a missing URL or token never
        // sends a request.
        if (baseUrl.isBlank()) return Result.Err("请先配置同步服务地址")
        if (sessionToken.isBlank()) return Result.Err("请先登录后再使用语音输入")

        val bytes = try {
            audioFile.readBytes()
        } catch (_: IOException) {
            return Result.Err("读取录音失败，请重试")
        }
        if (bytes.isEmpty()) return Result.Err("录音为空，请重试")

        // Base64 grows the payload by about 4/3, so a 300 KB clip becomes roughly 400 KB of text,
        // held in memory alongside the raw bytes.
        val audioBase64 = Base64.getEncoder().encodeToString(bytes)
        val body = JSONObject().apply {
            put("audioBase64", audioBase64)
            // Format and locale are fixed, so every clip is declared as m4a in zh-CN whatever the
            // file holds.
            put("voiceFormat", "m4a")
            put("durationMs", durationMs)
            put("locale", "zh-CN")
            put("clientVersion", clientVersion)
        }

        val request = Request.Builder()
            .url(baseUrl.trimEnd('/') + ENDPOINT_PATH)
            .addHeader("Authorization", "Bearer $sessionToken")
            .addHeader("Content-Type", "application/json")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        val response = try {
            client.newCall(request).execute()
        } catch (_: IOException) {
            return Result.Err("语音识别服务不可达，稍后重试")
        }
        // use closes the response on every path, including the early returns inside the block.
        response.use {
            val responseText = try {
                it.body?.string().orEmpty()
            } catch (_: IOException) {
                return Result.Err("语音识别服务返回异常，稍后重试")
            }
            // A blank body becomes empty JSON, so a bodiless error reply still reaches the
            // status-code mapping instead of failing as a parse error.
            val json = if (responseText.isBlank()) {
                JSONObject()
            } else {
                try {
                    JSONObject(responseText)
                } catch (_: JSONException) {
                    return Result.Err("语音识别服务返回异常，稍后重试")
                }
            }

            // Both a 2xx status and "ok": true are required; a 200 with ok false or missing falls
            // through to the error mapping.
            if (it.isSuccessful && json.optBoolean("ok", false)) {
                val text = json.optString("text").trim()
                if (text.isEmpty()) return Result.Err("未识别到内容，请再说一次或用文字输入")
                val provider = json.optString("provider", "asr")
                return Result.Ok(text = text, provider = provider)
            }

            // A missing code yields "", which reaches the else branch and falls back to the HTTP
            // status.
            val code = json.optString("code")
            return Result.Err(friendlyMessage(code, it.code))
        }
    }

    /**
     * A known server code takes precedence. Only unknown or absent codes consult the status: 403
     * and 401 get specific messages and anything else gets a generic retry message.
     */
    private fun friendlyMessage(code: String, httpCode: Int): String {
        return when (code) {
            "ASR_BAD_REQUEST" -> "录音格式不符合要求，请重试"
            "ASR_UNAUTHORIZED" -> "登录状态已失效，请重新登录"
            "asr_permission_required" ->
                "AI 智能分析 / 语音输入需要 AI 体验资格码。获取方式：关注公众号私信回复「体验码」"
            "ASR_PROVIDER_NOT_CONFIGURED" -> "语音识别服务未配置完整，请联系管理员"
            "ASR_PROVIDER_TIMEOUT" -> "语音识别超时，稍后重试"
            "ASR_PROVIDER_RATE_LIMITED" -> "语音识别服务繁忙，稍后重试"
            "ASR_PROVIDER_AUTH_FAILED" -> "语音识别服务认证失败，请联系管理员"
            "ASR_PROVIDER_DISABLED" -> "语音识别暂未开启，请先使用文字输入"
            else -> when (httpCode) {
                403 -> "需要 AI 体验资格码。获取方式：关注公众号私信回复「体验码」"
                401 -> "登录状态已失效，请重新登录"
                else -> "语音识别失败，请稍后重试"
            }
        }
    }

    companion object {
        private const val ENDPOINT_PATH = "/api/v1/asr/transcribe"
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
