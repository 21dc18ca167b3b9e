/*
 * Keeps the logged-in session (token, username, owner id, login time and server URL) in the
 * private SharedPreferences file "lma". Getters trim text and default to empty or 0, and
 * isLoggedIn checks only the token. save and clear change all five keys in one edit with apply(),
 * so readers in this process see the change at once while the disk write finishes in the
 * background.
 */
package com.evtanor.lifesecretary.sync

import android.content.Context
import android.content.SharedPreferences

/**
 * 多用户认证的本地会话持久化，使用 lm_auth_* 键名。
 */
class AuthConfig(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A whitespace-only stored token reads back as empty, so isLoggedIn reports false.
     */
    fun sessionToken(): String = preferences.getString(K_AUTH_TOKEN, "")?.trim().orEmpty()
    fun username(): String = preferences.getString(K_AUTH_USER, "")?.trim().orEmpty()
    fun ownerId(): Long = preferences.getLong(K_AUTH_OWNER, 0L)
    fun loginAt(): Long = preferences.getLong(K_AUTH_LOGIN_AT, 0L)
    fun serverUrl(): String = preferences.getString(K_AUTH_SRV_URL, "")?.trim().orEmpty()

    fun isLoggedIn(): Boolean = sessionToken().isNotBlank()

    fun save(token: String, username: String, ownerId: Long, loginAt: Long, serverUrl: String) {
        preferences.edit()
            .putString(K_AUTH_TOKEN, token.trim())
            .putString(K_AUTH_USER, username.trim())
            .putLong(K_AUTH_OWNER, ownerId)
            .putLong(K_AUTH_LOGIN_AT, loginAt)
            .putString(K_AUTH_SRV_URL, serverUrl.trim())
            .apply()
    }

    /**
     * Only these five keys are removed, and other entries in the same file stay.
     */
    fun clear() {
        preferences.edit()
            .remove(K_AUTH_TOKEN)
            .remove(K_AUTH_USER)
            .remove(K_AUTH_OWNER)
            .remove(K_AUTH_LOGIN_AT)
            .remove(K_AUTH_SRV_URL)
            .apply()
    }

    companion object {
        private const val PREFS_NAME = "lma"
        private const val K_AUTH_TOKEN = "lm_auth_token_v1"
        private const val K_AUTH_USER = "lm_auth_user_v1"
        private const val K_AUTH_OWNER = "lm_auth_owner_id_v1"
        private const val K_AUTH_LOGIN_AT = "lm_auth_login_at_v1"
        private const val K_AUTH_SRV_URL = "lm_auth_server_url_v1"
    }
}
