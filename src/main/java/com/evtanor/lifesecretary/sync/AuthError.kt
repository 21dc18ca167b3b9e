/*
 * Auth error with an HTTP status; unknown() names the reason after the status and keeps the first
 * 200 body characters.
 */
package com.evtanor.lifesecretary.sync

/**
 * 服务端鉴权错误体。
 */
data class AuthError(
    val httpCode: Int,
    val reason: String,
    val message: String
) {
    companion object {
        fun unknown(httpCode: Int, body: String): AuthError =
            AuthError(httpCode, "http_$httpCode", body.take(200))
    }
}
