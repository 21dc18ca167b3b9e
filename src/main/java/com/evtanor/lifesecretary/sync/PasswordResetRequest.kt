package com.evtanor.lifesecretary.sync

/**
 * Asks the server to send a reset code for a username or email.
 */
data class PasswordResetRequest(
    val identifier: String,
)
