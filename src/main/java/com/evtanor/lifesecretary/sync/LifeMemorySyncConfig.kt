/*
 * Keeps the sync server base URL in one private preferences file and checks it against a login
 * token and server URL read from a second one. Every URL goes through normalizeBaseUrl before it
 * is saved or compared, so surrounding spaces, trailing slashes and case in the scheme or host
 * never cause a mismatch. syncState and isRealBackendConfigured combine both files to decide
 * whether real sync can run.
 */
package com.evtanor.lifesecretary.sync

import android.content.Context
import android.content.SharedPreferences
import java.util.Locale

class LifeMemorySyncConfig(context: Context) {
    enum class SyncState {
        BASE_URL_EMPTY,
        BASE_URL_SET_NOT_LOGGED_IN,
        LOGGED_IN_TOKEN_INVALID,
        READY,
    }

    companion object {
        const val HTTP_DEV_BASE_URL = "http://203.0.113.10:16666"
        const val HTTPS_BASE_URL = "https://sync.example"
        private const val PREFS_NAME = "lmsc"
        private const val KEY_BASE_URL = "lmsc.baseUrl.v1"
        private const val AUTH_PREFS_NAME = "lma"
        private const val AUTH_KEY_SERVER_URL = "lm_auth_server_url_v1"
        private const val AUTH_KEY_TOKEN = "lm_auth_token_v1"
    }

    private val preferences: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val authPreferences: SharedPreferences = context.getSharedPreferences(AUTH_PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Normalizes on read as well as on save, so the comparisons in syncState always use the same
     * form.
     */
    fun baseUrl(): String = normalizeBaseUrl(preferences.getString(KEY_BASE_URL, "").orEmpty().trim())

    fun isAllowedRealBackendBaseUrl(value: String): Boolean {
        val normalized = normalizeBaseUrl(value)
        // Accepts any HTTPS URL that has a host, or exactly the dev HTTP constant; any other URL
        // is rejected.
        return isHttpsBaseUrl(normalized) || normalized == HTTP_DEV_BASE_URL
    }

    fun isHttpsBaseUrl(value: String): Boolean {
        val normalized = normalizeBaseUrl(value)
        return normalized.startsWith("https://") && normalized.length > "https://".length
    }

    fun isDevHttpBaseUrl(value: String): Boolean = normalizeBaseUrl(value) == HTTP_DEV_BASE_URL

    fun normalizeBaseUrl(value: String): String {
        val trimmed = value.trim().trimEnd('/')
        if (trimmed.isBlank()) return trimmed
        val separatorIndex = trimmed.indexOf("://")
        // If "://" is missing or starts the string, the text is returned trimmed but not
        // lowercased.
        if (separatorIndex <= 0) return trimmed

        val scheme = trimmed.substring(0, separatorIndex).lowercase(Locale.ROOT)
        val remainder = trimmed.substring(separatorIndex + "://".length)
        val firstSlash = remainder.indexOf('/')
        // The authority ends at the first slash after the scheme; everything from that slash on is
        // kept as the path.
        val rawAuthority = if (firstSlash >= 0) remainder.substring(0, firstSlash) else remainder
        val path = if (firstSlash >= 0) remainder.substring(firstSlash) else ""
        val authority = rawAuthority.lowercase(Locale.ROOT)
        return "$scheme://$authority$path"
    }

    fun migrateHttpsBaseUrlToTemporaryHttpDevFallback() {
        val current = normalizeBaseUrl(preferences.getString(KEY_BASE_URL, "").orEmpty())
        if (current != HTTPS_BASE_URL) return

        // The stored HTTPS base URL is currently left unchanged.
    }

    fun save(baseUrl: String) {
        preferences.edit().putString(KEY_BASE_URL, normalizeBaseUrl(baseUrl)).apply()
    }

    fun clear() {
        preferences.edit().remove(KEY_BASE_URL).apply()
    }

    /**
     * Checks run in order and the first failure wins; the login flag comes from the caller, the
     * token data from stored preferences.
     */
    fun syncState(authLoggedIn: Boolean): SyncState {
        if (baseUrl().isBlank()) return SyncState.BASE_URL_EMPTY
        if (!authLoggedIn) return SyncState.BASE_URL_SET_NOT_LOGGED_IN

        val cachedServerUrl = normalizeBaseUrl(authPreferences.getString(AUTH_KEY_SERVER_URL, "").orEmpty().trim())
        val token = authPreferences.getString(AUTH_KEY_TOKEN, "").orEmpty().trim()
        if (token.isBlank() || cachedServerUrl.isBlank()) {
            return SyncState.LOGGED_IN_TOKEN_INVALID
        }

        // A token cached for a different server counts as invalid, for example after save changes
        // the base URL.
        if (cachedServerUrl != baseUrl()) {
            return SyncState.LOGGED_IN_TOKEN_INVALID
        }

        return SyncState.READY
    }

    /**
     * Maps each state to a fixed user-facing message.
     */
    fun describeSyncState(state: SyncState): String = when (state) {
        SyncState.BASE_URL_EMPTY -> "未配置服务器地址"
        SyncState.BASE_URL_SET_NOT_LOGGED_IN -> "服务器地址已配置，请先登录账号"
        SyncState.LOGGED_IN_TOKEN_INVALID -> "登录已失效，请重新登录"
        SyncState.READY -> "真实同步已配置"
    }

    /**
     * Gives the same answer as syncState(true) == READY, without needing the login flag.
     */
    fun isRealBackendConfigured(): Boolean {
        if (baseUrl().isBlank()) return false
        // Requires a stored token and a cached server URL that matches baseUrl.
        val cachedServerUrl = normalizeBaseUrl(authPreferences.getString(AUTH_KEY_SERVER_URL, "").orEmpty().trim())
        val token = authPreferences.getString(AUTH_KEY_TOKEN, "").orEmpty().trim()
        if (token.isBlank() || cachedServerUrl.isBlank()) return false
        return cachedServerUrl == baseUrl()
    }

    fun devToken(): String {
        // Returns the stored auth token.
        return authPreferences.getString(AUTH_KEY_TOKEN, "").orEmpty().trim()
    }

    fun save(baseUrl: String, devToken: String) {
        // The token argument is ignored; only the base URL is stored.
        save(baseUrl)
    }
}
