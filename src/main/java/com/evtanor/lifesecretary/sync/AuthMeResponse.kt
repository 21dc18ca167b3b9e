/*
 * Profile of the signed-in account; email may be absent and defaults to null.
 */
package com.evtanor.lifesecretary.sync

data class AuthMeResponse(
    val ownerId: Long,
    val username: String,
    val displayName: String,
    val email: String? = null,
    val createdAt: Long
)
