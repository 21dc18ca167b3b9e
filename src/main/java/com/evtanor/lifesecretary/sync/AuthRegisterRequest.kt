/*
 * Registration payload; AuthRepository sends it only when the email is non-blank.
 */
package com.evtanor.lifesecretary.sync

data class AuthRegisterRequest(
    val username: String,
    val password: String,
    val displayName: String,
    val email: String,
    val inviteCode: String
)
