/*
 * Failed auth reply: HTTP status, raw server error code, localized message.
 */
package com.evtanor.lifesecretary.sync

class AuthApiException(
    val httpCode: Int,
    val reason: String,
    message: String,
) : IllegalStateException(message)
