/*
 * Sends locally recorded life-memory changes to a remote sync service over HTTP and turns the
 * reply into per-change acknowledgements. The sync method checks its configuration first, converts
 * each change to JSON, and posts the batch with a bearer token. It then maps transport failures,
 * HTTP error codes and unparseable bodies to IOException, or to UnauthorizedException for 401 and
 * 403. Private helpers extract the server's error reason and convert between change, ack and JSON
 * objects.
 */
package com.evtanor.lifesecretary.sync

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RealLifeMemorySyncGateway(
    private val baseUrl: String,
    private val sessionToken: String,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10L, TimeUnit.SECONDS)
        .readTimeout(15L, TimeUnit.SECONDS)
        .writeTimeout(15L, TimeUnit.SECONDS)
        .build()
) : LifeMemorySyncGateway {
    /**
     * Throws before any network call when the URL or token is blank. On success it returns one ack
     * for each object element of "acks", skipping non-object entries; a missing array yields an
     * empty list.
     */
    override fun sync(changes: List<LifeMemorySyncChange>, now: Long): List<LifeMemorySyncAck> {
        if (baseUrl.isBlank()) throw IOException("未配置同步地址")
        if (sessionToken.isBlank()) throw IOException("未登录：先在账号设置里登录后再同步")
        val endpoint = baseUrl.trimEnd('/') + "/api/v1/life-memories/sync"
        val payload = JSONObject().apply {
            put("clientId", "android-v3.20")
            put("changes", JSONArray().apply { changes.forEach { put(it.toJson()) } })
        }
        val request = Request.Builder()
            .url(endpoint)
            .addHeader("Authorization", "Bearer $sessionToken")
            .addHeader("Content-Type", "application/json")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        // Only failures of the call itself are reported as a connectivity problem.
        val response = try {
            client.newCall(request).execute()
        } catch (error: IOException) {
            throw IOException("网络不可用或同步服务不可达，稍后重试", error)
        }
        // The use block closes the response whether parsing returns normally or throws.
        return response.use {
            // The body is read before the status check so error responses can still supply a
            // reason; a null body becomes an empty string.
            val bodyText = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw failureException(response.code, bodyText)
            val body = try {
                JSONObject(bodyText)
            } catch (_: JSONException) {
                throw IOException("同步服务返回格式异常，稍后重试")
            }
            val array = body.optJSONArray("acks") ?: JSONArray()
            (0 until array.length()).mapNotNull { index -> array.optJSONObject(index)?.toAck() }
        }
    }

    /**
     * For example, a 409 with body {"error":"conflict"} gives a message with HTTP 409 and
     * "conflict". Any 5xx code drops the reason, and a blank reason on 401 or 403 falls back to
     * "invalid_token".
     */
    private fun failureException(code: Int, body: String): Throwable {
        val reason = parseServerError(body)
        return when (code) {
            401, 403 -> UnauthorizedException(reason.ifBlank { "invalid_token" })
            in 500..599 -> IOException("同步服务异常，稍后重试")
            else -> IOException(if (reason.isBlank()) "同步失败 HTTP $code" else "同步失败 HTTP $code：${reason.take(80)}")
        }
    }

    /**
     * Returns the "error" field of a JSON body, or an empty string if that field is absent. A
     * non-JSON body gives its first 80 characters instead.
     */
    private fun parseServerError(body: String): String {
        if (body.isBlank()) return ""
        return try { JSONObject(body).optString("error") } catch (_: JSONException) { body.take(80) }
    }

    /**
     * Null optional fields are written as JSONObject.NULL so the key is still sent with an
     * explicit null.
     */
    private fun LifeMemorySyncChange.toJson(): JSONObject = JSONObject().apply {
        put("localId", localId)
        put("serverId", serverId ?: JSONObject.NULL)
        put("operation", operation)
        put("content", content)
        put("happenedAt", happenedAt)
        put("createdAt", createdAt)
        put("updatedAt", updatedAt)
        put("sourceType", sourceType)
        put("linkedReminderId", linkedReminderId ?: JSONObject.NULL)
        put("deletedAt", deletedAt ?: JSONObject.NULL)
    }

    /**
     * Missing fields get defaults: operation becomes "UPSERT", syncedAt becomes the current time
     * and success becomes false. A blank or missing serverId becomes null.
     */
    private fun JSONObject.toAck(): LifeMemorySyncAck = LifeMemorySyncAck(
        localId = optString("localId"),
        serverId = optString("serverId").takeIf { it.isNotBlank() },
        operation = optString("operation", "UPSERT"),
        syncedAt = optLong("syncedAt", System.currentTimeMillis()),
        success = optBoolean("success", false)
    )

    companion object { private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType() }
}
