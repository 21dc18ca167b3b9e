/*
 * Password reset outcome: a success flag plus a message to show.
 */
package com.evtanor.lifesecretary.sync

data class PasswordResetResponse(
    val ok: Boolean,
    val message: String,
)
