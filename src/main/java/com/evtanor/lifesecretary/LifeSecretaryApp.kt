/*
 * Wires the app's components in two stages. onCreate builds only what works before the user
 * unlocks the device, and ensureFullInitialization later builds the Room database and the
 * repositories, syncer and reconciler that need it. One single-thread executor is shared by the
 * auth, reminder and life memory repositories. The syncer gets its gateway through currentGateway:
 * a cached real gateway keyed by base URL and token, or a fake one when credentials are unusable.
 * Callers must call ensureFullInitialization and check that it returned true before reading the
 * Room-backed properties.
 */
package com.evtanor.lifesecretary

import android.app.Application
import android.os.UserManager
import android.util.Log
import androidx.room.Room
import com.evtanor.lifesecretary.data.LegacyReminderImporter
import com.evtanor.lifesecretary.data.LifeMemoryRepository
import com.evtanor.lifesecretary.data.ReminderRepository
import com.evtanor.lifesecretary.data.local.LifeSecretaryDatabase
import com.evtanor.lifesecretary.domain.ReminderParser
import com.evtanor.lifesecretary.platform.DirectBootReminderStore
import com.evtanor.lifesecretary.platform.ReminderAlarmScheduler
import com.evtanor.lifesecretary.platform.ReminderReconciler
import com.evtanor.lifesecretary.platform.SharedPreferencesLifeScheduleProvider
import com.evtanor.lifesecretary.sync.AuthApi
import com.evtanor.lifesecretary.sync.AuthConfig
import com.evtanor.lifesecretary.sync.AuthRepository
import com.evtanor.lifesecretary.sync.FakeLifeMemorySyncGateway
import com.evtanor.lifesecretary.sync.LifeMemorySyncConfig
import com.evtanor.lifesecretary.sync.LifeMemorySyncGateway
import com.evtanor.lifesecretary.sync.LifeMemorySyncer
import com.evtanor.lifesecretary.sync.RealLifeMemorySyncGateway
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LifeSecretaryApp : Application() {
    /**
     * Assigned only in ensureFullInitialization, so reading it before the user unlocks throws
     * UninitializedPropertyAccessException.
     */
    lateinit var reminderRepository: ReminderRepository
        private set
    lateinit var reminderParser: ReminderParser
        private set
    lateinit var lifeScheduleProvider: SharedPreferencesLifeScheduleProvider
        private set
    lateinit var reminderAlarmScheduler: ReminderAlarmScheduler
        private set
    lateinit var directBootReminderStore: DirectBootReminderStore
        private set
    /**
     * Like reminderRepository, this stays unassigned until full initialization succeeds.
     */
    lateinit var reminderReconciler: ReminderReconciler
        private set
    /**
     * Like reminderRepository, this stays unassigned until full initialization succeeds.
     */
    lateinit var lifeMemoryRepository: LifeMemoryRepository
        private set
    lateinit var lifeMemorySyncConfig: LifeMemorySyncConfig
        private set
    lateinit var authRepository: AuthRepository
        private set
    lateinit var authConfig: AuthConfig
        private set
    /**
     * Shared by three repositories, so their background tasks run one at a time in the order they
     * were submitted.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Makes ensureFullInitialization build the database and repositories at most once after it
     * first succeeds.
     */
    private var fullInitialized: Boolean = false

    /**
     * Holds the last real gateway so repeated lookups with the same credentials return the same
     * instance.
     */
    @Volatile private var cachedRealGateway: RealLifeMemorySyncGateway? = null

    /**
     * Holds the "baseUrl|token" pair that cachedRealGateway was built for, and is reset to empty
     * when the cache is dropped.
     */
    @Volatile private var cachedRealKey: String = ""

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "Application starting userUnlocked=${isUserUnlocked()}")
        lifeScheduleProvider = SharedPreferencesLifeScheduleProvider(applicationContext)
        lifeMemorySyncConfig = LifeMemorySyncConfig(applicationContext)
        authConfig = AuthConfig(applicationContext)
        authRepository =
            AuthRepository(
                authConfig = authConfig,
                apiProvider = { apiBaseUrl -> AuthApi(apiBaseUrl) },
                syncConfigProvider = { lifeMemorySyncConfig },
                executor = executor,
            )
        reminderParser = ReminderParser(lifeScheduleProvider)
        reminderAlarmScheduler = ReminderAlarmScheduler(applicationContext)
        directBootReminderStore = DirectBootReminderStore(applicationContext)
        // In Direct Boot the credential-protected storage that Room needs is not yet available, so
        // only the components built above exist until a later call succeeds.
        if (isUserUnlocked()) {
            ensureFullInitialization()
        } else {
            Log.i(TAG, "User locked; skipped Room initialization for Direct Boot")
        }
    }

    fun ensureFullInitialization(): Boolean {
        // Later calls return at once, without building a second database.
        if (fullInitialized) return true
        if (!isUserUnlocked()) {
            Log.i(TAG, "Cannot initialize Room before user unlock")
            return false
        }
        val database =
            Room.databaseBuilder(
                    applicationContext,
                    LifeSecretaryDatabase::class.java,
                    "life_secretary.db",
                )
                .addMigrations(
                    LifeSecretaryDatabase.MIGRATION_1_2,
                    LifeSecretaryDatabase.MIGRATION_2_3,
                    LifeSecretaryDatabase.MIGRATION_3_4,
                    LifeSecretaryDatabase.MIGRATION_4_5,
                    LifeSecretaryDatabase.MIGRATION_5_6,
                    LifeSecretaryDatabase.MIGRATION_6_7,
                    LifeSecretaryDatabase.MIGRATION_7_8,
                )
                .build()
        val reminderDao = database.reminderDao()
        val lifeMemoryDao = database.lifeMemoryDao()
        val legacyImporter = LegacyReminderImporter(applicationContext, reminderDao)
        reminderRepository = ReminderRepository(reminderDao, legacyImporter, executor)
        val syncer =
            LifeMemorySyncer(
                dao = lifeMemoryDao,
                gatewayProvider = { currentGateway() },
                onUnauthorized = { reason -> authRepository.onSyncUnauthorized(reason) },
            )
        lifeMemoryRepository = LifeMemoryRepository(lifeMemoryDao, syncer, executor)
        reminderReconciler =
            ReminderReconciler(
                reminderRepository = reminderRepository,
                reminderAlarmScheduler = reminderAlarmScheduler,
                directBootReminderStore = directBootReminderStore,
            )
        // The flag is set before reconciling, so any call made during reconciliation returns true
        // instead of building again.
        fullInitialized = true
        // This runs only on the first successful initialization and reschedules future reminders
        // from the repository.
        reminderReconciler.reconcileFutureReminders { count ->
            Log.i(TAG, "Application startup reconcile scheduled=$count")
        }
        return true
    }

    fun currentGateway(): LifeMemorySyncGateway {
        val apiBaseUrl = lifeMemorySyncConfig.baseUrl()
        val token = authRepository.currentToken().orEmpty()
        // A real gateway needs a non-blank URL, a non-blank token and a token that is valid for
        // this URL. If any check fails, the fake gateway is used.
        if (apiBaseUrl.isNotBlank() && token.isNotBlank() && authRepository.isTokenValidForCurrentBaseUrl()) {
            // Reuse the real gateway while base URL and token stay the same.
            val key = "$apiBaseUrl|$token"
            val cached = cachedRealGateway
            if (cached != null && cachedRealKey == key) return cached
            val gateway = RealLifeMemorySyncGateway(apiBaseUrl, token)
            cachedRealGateway = gateway
            cachedRealKey = key
            return gateway
        }
        // The cache is dropped so that, once credentials are usable again, a fresh real gateway is
        // built.
        cachedRealGateway = null
        cachedRealKey = ""
        return FakeLifeMemorySyncGateway()
    }

    private fun isUserUnlocked(): Boolean {
        val userManager = getSystemService(USER_SERVICE) as UserManager
        return userManager.isUserUnlocked
    }

    companion object {
        private const val TAG = "LifeSecretaryAlarm"
    }
}
