/*
 * Carries a session token with owner, name, expiry and email.
 */
package com.evtanor.lifesecretary.sync

data class AuthSessionResponse(
    val token: String,
    val ownerId: Long,
    val displayName: String,
    val expiresAt: Long,
    val email: String? = null,
)
