/*
 * Request body pairing a reset token with the chosen new password.
 */
package com.evtanor.lifesecretary.sync

data class PasswordResetConfirmRequest(
    val token: String,
    val newPassword: String,
)
