package com.evtanor.lifesecretary.sync

/**
 * Login body sent by AuthApi.login.
 */
data class AuthLoginRequest(
    val username: String,
    val password: String,
)
