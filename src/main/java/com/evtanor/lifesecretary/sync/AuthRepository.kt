/*
 * Runs account actions against the sync server (register, login, password reset, logout) and
 * stores or clears the session in authConfig. Each network action reads its base URL from
 * syncConfigProvider first and checks its input synchronously. A failed check calls onDone at once
 * on the caller's thread, and only then is the API call queued on the single-thread executor.
 * Successful login and registration go through persistSession. Password-reset confirmation, logout
 * and a sync 401 go through clearLocal, and both paths fire onAuthStateChanged. The current*
 * accessors return null whenever authConfig reports no login.
 */
package com.evtanor.lifesecretary.sync

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Android 侧鉴权编排：登录 / 注册 / 登出，以及同步 401 降级时的本地清理。
 *
 * 该仓库只负责“调 auth 接口 + 写入本地存储”，不参与具体业务（备忘/笔记）同步逻辑。
 */
class AuthRepository(
    private val authConfig: AuthConfig,
    private val apiProvider: (baseUrl: String) -> AuthApi,
    private val syncConfigProvider: () -> com.evtanor.lifesecretary.sync.LifeMemorySyncConfig,
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
) {

    /**
     * 登录状态变更回调（登录/注册成功、登出、401 降级后触发）。
     * 注意：可能在 auth 执行线程（非主线程）触发；UI 侧请用 runOnUiThread 包一层。
     */
    @Volatile
    var onAuthStateChanged: (() -> Unit)? = null

    val isLoggedIn: Boolean get() = authConfig.isLoggedIn()
    fun currentUsername(): String? = if (isLoggedIn) authConfig.username() else null
    /**
     * A stored owner id of zero or below counts as absent.
     */
    fun currentOwnerId(): Long? = if (isLoggedIn) authConfig.ownerId().takeIf { it > 0L } else null
    fun currentToken(): String? = if (isLoggedIn) authConfig.sessionToken() else null
    fun currentServerUrl(): String? = if (isLoggedIn) authConfig.serverUrl() else null

    /**
     * 判断当前本地登录态是否与当前同步服务地址绑定匹配。
     */
    fun isTokenValidForCurrentBaseUrl(): Boolean {
        if (!isLoggedIn) return false
        val cached = authConfig.serverUrl()
        val current = syncConfigProvider().baseUrl()
        // A blank cached URL never matches, even when the current URL is blank too.
        if (cached.isBlank()) return false
        return cached.trim().trimEnd('/') == current
    }

    fun register(
        username: String,
        password: String,
        displayName: String,
        email: String,
        inviteCode: String,
        onDone: (Result<AuthSessionResponse>) -> Unit
    ) {
        // The URL is captured before queuing, and persistSession stores this same URL with the new
        // session.
        val baseUrl = syncConfigProvider().baseUrl()
        if (baseUrl.isBlank()) {
            onDone(Result.failure(IllegalStateException("未配置同步地址，无法注册")))
            return
        }
        if (email.isBlank()) {
            onDone(Result.failure(IllegalStateException("请输入用于找回密码的邮箱")))
            return
        }
        executor.execute {
            apiProvider(baseUrl).register(
                AuthRegisterRequest(username, password, displayName, email, inviteCode)
            ) { result ->
                result.fold(
                    onSuccess = { resp ->
                        persistSession(baseUrl, resp)
                        onDone(Result.success(resp))
                    },
                    onFailure = { onDone(Result.failure(it)) }
                )
            }
        }
    }

    fun requestPasswordReset(identifier: String, onDone: (Result<PasswordResetResponse>) -> Unit) {
        val baseUrl = syncConfigProvider().baseUrl()
        if (baseUrl.isBlank()) {
            onDone(Result.failure(IllegalStateException("未配置同步地址，无法找回密码")))
            return
        }
        if (identifier.isBlank()) {
            onDone(Result.failure(IllegalStateException("请输入用户名或邮箱")))
            return
        }
        executor.execute {
            apiProvider(baseUrl).requestPasswordReset(PasswordResetRequest(identifier)) { result ->
                onDone(result)
            }
        }
    }

    fun confirmPasswordReset(token: String, newPassword: String, onDone: (Result<Unit>) -> Unit) {
        val baseUrl = syncConfigProvider().baseUrl()
        if (baseUrl.isBlank()) {
            onDone(Result.failure(IllegalStateException("未配置同步地址，无法重置密码")))
            return
        }
        // Both checks run before any network call; for example, a 7-character password fails here
        // immediately.
        if (token.isBlank() || newPassword.length < 8) {
            onDone(Result.failure(IllegalStateException("请输入找回密码验证码和新密码（至少 8 位）")))
            return
        }
        executor.execute {
            apiProvider(baseUrl).confirmPasswordReset(PasswordResetConfirmRequest(token, newPassword)) { result ->
                if (result.isSuccess) clearLocal()
                onDone(result)
            }
        }
    }

    fun login(username: String, password: String, onDone: (Result<AuthSessionResponse>) -> Unit) {
        val baseUrl = syncConfigProvider().baseUrl()
        if (baseUrl.isBlank()) {
            onDone(Result.failure(IllegalStateException("未配置同步地址，无法登录")))
            return
        }
        executor.execute {
            apiProvider(baseUrl).login(AuthLoginRequest(username, password)) { result ->
                result.fold(
                    onSuccess = { resp ->
                        persistSession(baseUrl, resp)
                        onDone(Result.success(resp))
                    },
                    onFailure = { onDone(Result.failure(it)) }
                )
            }
        }
    }

    fun logout(onDone: (Result<Unit>) -> Unit) {
        // Token and URL are read before clearLocal wipes them.
        val token = authConfig.sessionToken()
        val baseUrl = authConfig.serverUrl()
        // Local state is cleared before the server is contacted, so the device is logged out even
        // if the server call later fails.
        clearLocal()
        // The server is contacted only when both a token and a URL were stored; otherwise logout
        // reports success at once.
        if (token.isBlank() || baseUrl.isBlank()) {
            onDone(Result.success(Unit))
            return
        }
        executor.execute {
            apiProvider(baseUrl).logout(token) { onDone(it) }
        }
    }

    /** 同步收到 401 的降级回调：清理本地会话。 */
    fun onSyncUnauthorized(@Suppress("UNUSED_PARAMETER") reason: String) {
        // Skipping when already logged out avoids firing onAuthStateChanged for a session that is
        // already gone.
        if (!isLoggedIn) return
        clearLocal()
    }

    private fun persistSession(baseUrl: String, resp: AuthSessionResponse) {
        // A blank token or non-positive owner id is not saved, yet register and login still pass
        // success to onDone.
        if (resp.token.isBlank() || resp.ownerId <= 0L) return
        authConfig.save(
            resp.token,
            resp.displayName,
            resp.ownerId,
            System.currentTimeMillis(),
            baseUrl
        )
        onAuthStateChanged?.invoke()
    }

    private fun clearLocal() {
        authConfig.clear()
        onAuthStateChanged?.invoke()
    }
}
