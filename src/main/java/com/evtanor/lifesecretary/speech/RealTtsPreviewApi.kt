/*
 * Requests speech audio by POSTing the trimmed text, voice slot, scene and level as JSON to the
 * configured base URL with a bearer token, and turns the reply into Ok or Err. The HTTP work runs
 * on a new thread for each call, and it writes its single result into a one-slot array. The caller
 * blocks on a latch for up to 10 seconds. Audio comes from audioHex when it is present; otherwise
 * the same worker downloads audioUrl.
 */
package com.evtanor.lifesecretary.speech

import java.io.IOException

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * The providers are called on every speak, so a changed URL or token applies to the next call.
 */
class RealTtsPreviewApi(
    private val baseUrlProvider: () -> String,
    private val tokenProvider: () -> String,
    private val client: OkHttpClient = OkHttpClient.Builder().build()
) : TtsApi {
    override fun speak(request: TtsPreviewRequest): TtsPreviewResult {
        // Trailing slashes are dropped so the path is not doubled; a base ending in "//" loses
        // both slashes before the path is appended.
        val baseUrl = baseUrlProvider().trim().trimEnd('/')
        val token = tokenProvider().trim()
        // Checks run in the order URL, token, text, and each one returns Err before any network
        // work.
        if (baseUrl.isBlank()) return TtsPreviewResult.Err("请先配置同步地址")
        if (token.isBlank()) return TtsPreviewResult.Err("请先登录后再试听真实播报")
        if (request.text.isBlank()) return TtsPreviewResult.Err("播报内容不能为空")
        val body = JSONObject().apply {
            put("text", request.text.trim())
            put("voiceSlotId", request.voiceSlotId.trim())
            put("scene", request.scene.trim())
            put("level", request.level.trim())
        }
        val httpRequest = Request.Builder()
            .url("$baseUrl/api/v1/tts/speak")
            .addHeader("Authorization", "Bearer $token")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        // 同步网络请求放到独立线程执行，调用方最多等待 10s，超时返回错误。
        val resultHolder = arrayOfNulls<TtsPreviewResult>(1)
        val latch = java.util.concurrent.CountDownLatch(1)
        Thread {
            try {
                client.newCall(httpRequest).execute().use { response ->
                    val rawBody = response.body?.string().orEmpty()
                    // JSON parsing is checked before the HTTP status, so a non-JSON error page
                    // reports the not-JSON message rather than the status code.
                    val json = runCatching { JSONObject(rawBody) }.getOrElse {
                        resultHolder[0] = TtsPreviewResult.Err("真实播报返回不是 JSON")
                        return@Thread
                    }
                    if (!response.isSuccessful) {
                        val message = json.optString("message").ifBlank { "真实播报请求失败：HTTP ${response.code}" }
                        resultHolder[0] = TtsPreviewResult.Err(message)
                        return@Thread
                    }
                    // A missing ok field counts as false. The error message falls back first to
                    // code, then to a fixed text.
                    if (!json.optBoolean("ok", false)) {
                        val message = json.optString("message").ifBlank { json.optString("code").ifBlank { "真实播报失败" } }
                        resultHolder[0] = TtsPreviewResult.Err(message)
                        return@Thread
                    }
                    val audioFormat = json.optString("audioFormat", "mp3")
                    val outputFormat = json.optString("outputFormat", "hex")
                    val voiceSlotId = json.optString("voiceSlotId", request.voiceSlotId.trim())
                    val provider = json.optString("provider", "real-minimax")

                    // audioHex wins when both fields are non-blank. A download counts against the
                    // same 10-second wait.
                    val audioBytes = when {
                        json.has("audioHex") && json.optString("audioHex").isNotBlank() -> {
                            hexToBytes(json.optString("audioHex"))
                        }
                        json.has("audioUrl") && json.optString("audioUrl").isNotBlank() -> {
                            downloadAudioBytes(json.optString("audioUrl"))
                        }
                        else -> ByteArray(0)
                    }
                    if (audioBytes.isEmpty()) {
                        resultHolder[0] = TtsPreviewResult.Err("真实播报返回缺少音频内容")
                        return@Thread
                    }
                    resultHolder[0] = TtsPreviewResult.Ok(
                        TtsPreviewAudio(
                            provider = provider,
                            voiceSlotId = voiceSlotId,
                            audioBytes = audioBytes,
                            audioFormat = audioFormat,
                            outputFormat = outputFormat
                        )
                    )
                }
            } catch (err: IOException) {
                // 网络失败 / 超时
                resultHolder[0] = TtsPreviewResult.Err(err.message ?: "真实播报请求失败")
            } catch (err: IllegalArgumentException) {
                // This is raised by require in hexToBytes for odd-length or non-hex data, or by
                // OkHttp for a malformed audioUrl.
                resultHolder[0] = TtsPreviewResult.Err(err.message ?: "真实播报请求失败")
            } catch (err: Throwable) {
                resultHolder[0] = TtsPreviewResult.Err("${err.javaClass.simpleName}: ${err.message ?: "真实播报请求失败"}")
            } finally {
                // Counting down in finally releases the waiting caller on every outcome, so it is
                // not left waiting for the full timeout.
                latch.countDown()
            }
        }.start()
        try {
            // The await result is not checked. A null slot afterwards means the worker had not
            // finished, and a result it writes later is never read.
            latch.await(10, java.util.concurrent.TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            // Restores the interrupt flag. The slot is then usually still null, which gives the
            // timeout Err.
            Thread.currentThread().interrupt()
        }
        return resultHolder[0] ?: TtsPreviewResult.Err("真实播报请求超时（10s）")
    }

    private fun downloadAudioBytes(audioUrl: String): ByteArray {
        val request = Request.Builder().url(audioUrl.trim()).build()
        // 此方法仅在 speak() 的后台线程内被调用（已脱离调用线程）
        return client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("音频下载失败：HTTP ${response.code}")
            // A null body gives an empty array, which speak reports as missing audio.
            response.body?.bytes() ?: ByteArray(0)
        }
    }

    private fun hexToBytes(value: String): ByteArray {
        val hex = value.trim()
        require(hex.length % 2 == 0) { "hex length must be even" }
        // Each character pair becomes one byte. For example, "1f" gives 1 shl 4 plus 15, which is
        // 31, and "ff" gives 255, stored as -1.
        return ByteArray(hex.length / 2) { index ->
            val high = Character.digit(hex[index * 2], 16)
            val low = Character.digit(hex[index * 2 + 1], 16)
            require(high >= 0 && low >= 0) { "invalid hex payload" }
            ((high shl 4) + low).toByte()
        }
    }
}
