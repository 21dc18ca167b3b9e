/*
 * Stores layered AI consent in SharedPreferences as one boolean per layer key, plus a version
 * string and timestamp written only when TOTAL consent is recorded. TOTAL gates the other layers:
 * a sub-layer reads as granted only while TOTAL is true, can be granted only while TOTAL holds,
 * and is removed when TOTAL is set to false. The constructor migrates the older version-only
 * record into the TOTAL flag, so each instance sees migrated data before any read. isConsented,
 * recordConsent and clearConsent serve the single-consent dialog, and the layer methods give finer
 * control.
 */
package com.evtanor.lifesecretary.ai

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class AiConsentStore(private val preferences: SharedPreferences) {

    /**
     * Runs on every construction but writes at most once, because the check skips it as soon as
     * the TOTAL key exists.
     */
    init {
        migrateLegacyConsentToTotalIfNeeded()
    }

    fun isConsented(): Boolean = isLayerConsented(AiConsentLayer.TOTAL)

    /**
     * Acceptance sets TOTAL, then stores version and time in a second edit. Refusal stores TOTAL
     * as false and removes sub-layers, version and timestamp, so the version argument is only
     * saved on acceptance.
     */
    fun recordConsent(consented: Boolean, version: String = CONSENT_VERSION_V1) {
        if (consented) {
            setLayerConsented(AiConsentLayer.TOTAL)
            preferences.edit {
                putString(KEY_VERSION, version)
                putLong(KEY_CONSENTED_AT, System.currentTimeMillis())
            }
        } else {
            clearLayerConsent(AiConsentLayer.TOTAL)
        }
    }

    /**
     * Unlike refusal, this removes the TOTAL key instead of storing false. Version is removed too,
     * so the migration cannot grant TOTAL again on the next construction.
     */
    fun clearConsent() {
        clearAllLayerConsents()
    }

    /** 兼容旧版单次全局授权：若仍有有效授权则写入 TOTAL；不回填 SCHEDULE/MEMORY/PROACTIVE。 */
    private fun migrateLegacyConsentToTotalIfNeeded() {
        val legacyConsented = preferences.getString(KEY_VERSION, null) == CONSENT_VERSION_V1
        // Uses contains rather than the value, so a stored false from a refusal also blocks the
        // migration from turning consent back on.
        val alreadyMigrated = preferences.contains(layerKey(AiConsentLayer.TOTAL))
        if (legacyConsented && !alreadyMigrated) {
            preferences.edit { putBoolean(layerKey(AiConsentLayer.TOTAL), true) }
        }
    }

    fun consentVersion(): String? = preferences.getString(KEY_VERSION, null)

    /**
     * Returning null separates "never recorded" from a stored value of 0.
     */
    fun consentedAt(): Long? {
        return if (preferences.contains(KEY_CONSENTED_AT)) {
            preferences.getLong(KEY_CONSENTED_AT, 0L)
        } else null
    }

    /** 指定分层是否已授权（TOTAL 为基础授权，各层功能还需 TOTAL 同时开启） */
    fun isLayerConsented(layer: AiConsentLayer): Boolean = when (layer) {
        // The TOTAL flag defaults to false when the key is absent, for example after
        // clearAllLayerConsents.
        AiConsentLayer.TOTAL -> preferences.getBoolean(layerKey(layer), false)
        // Example: if TOTAL is false and the SCHEDULE key still holds true, SCHEDULE reads as
        // false.
        AiConsentLayer.SCHEDULE, AiConsentLayer.MEMORY, AiConsentLayer.PROACTIVE ->
            isLayerConsented(AiConsentLayer.TOTAL) && preferences.getBoolean(layerKey(layer), false)
        AiConsentLayer.DISABLED -> false
    }

    fun setLayerConsented(layer: AiConsentLayer, consented: Boolean = true) {
        when (layer) {
            AiConsentLayer.TOTAL -> {
                // Setting TOTAL to true here does not write version or timestamp; only
                // recordConsent does.
                preferences.edit { putBoolean(layerKey(layer), consented) }
                if (!consented) {
                    preferences.edit {
                        remove(layerKey(AiConsentLayer.SCHEDULE))
                        remove(layerKey(AiConsentLayer.MEMORY))
                        remove(layerKey(AiConsentLayer.PROACTIVE))
                        remove(KEY_VERSION)
                        remove(KEY_CONSENTED_AT)
                    }
                }
            }
            AiConsentLayer.SCHEDULE, AiConsentLayer.MEMORY, AiConsentLayer.PROACTIVE -> {
                // Revoking a sub-layer removes its key instead of storing false, whatever state
                // TOTAL is in.
                if (!consented) {
                    preferences.edit { remove(layerKey(layer)) }
                    return
                }
                // A grant is silently dropped while TOTAL is off, and the caller gets no signal
                // that nothing was written.
                if (!isLayerConsented(AiConsentLayer.TOTAL)) return
                preferences.edit { putBoolean(layerKey(layer), true) }
            }
            AiConsentLayer.DISABLED -> {}
        }
    }

    /**
     * Routing TOTAL through setLayerConsented also wipes the sub-layers, version and timestamp.
     */
    fun clearLayerConsent(layer: AiConsentLayer) {
        when (layer) {
            AiConsentLayer.TOTAL -> setLayerConsented(AiConsentLayer.TOTAL, false)
            AiConsentLayer.DISABLED -> {}
            else -> preferences.edit { remove(layerKey(layer)) }
        }
    }

    /**
     * Removes all six keys in one edit, which leaves the store in the same state as a fresh
     * install.
     */
    fun clearAllLayerConsents() {
        preferences.edit {
            remove(layerKey(AiConsentLayer.TOTAL))
            remove(layerKey(AiConsentLayer.SCHEDULE))
            remove(layerKey(AiConsentLayer.MEMORY))
            remove(layerKey(AiConsentLayer.PROACTIVE))
            remove(KEY_VERSION)
            remove(KEY_CONSENTED_AT)
        }
    }

    companion object {
        const val PREFS_FILE_NAME = "ai_consent"
        /**
         * Despite its name, this key holds the version string, for example CONSENT_VERSION_V1.
         */
        const val KEY_VERSION = "ai_consent_v1"
        const val KEY_CONSENTED_AT = "ai_consent_v1_consented_at"
        const val CONSENT_VERSION_V1 = "v1"

        const val KEY_LAYER_TOTAL = "ai_consent_total"
        const val KEY_LAYER_SCHEDULE = "ai_consent_schedule"
        const val KEY_LAYER_MEMORY = "ai_consent_memory"
        const val KEY_LAYER_PROACTIVE = "ai_consent_proactive"

        /** 同意记录允许写入的字段 */
        val ALLOWED_FIELDS: Set<String> = setOf(
            KEY_VERSION,
            KEY_CONSENTED_AT,
            KEY_LAYER_TOTAL,
            KEY_LAYER_SCHEDULE,
            KEY_LAYER_MEMORY,
            KEY_LAYER_PROACTIVE
        )

        /**
         * Uses the application context so the store holds no Activity. Each call builds a new
         * instance and reruns the migration check.
         */
        fun forContext(context: Context): AiConsentStore {
            return AiConsentStore(
                context.applicationContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
            )
        }

        fun layerKey(layer: AiConsentLayer): String = when (layer) {
            AiConsentLayer.TOTAL -> KEY_LAYER_TOTAL
            AiConsentLayer.SCHEDULE -> KEY_LAYER_SCHEDULE
            AiConsentLayer.MEMORY -> KEY_LAYER_MEMORY
            AiConsentLayer.PROACTIVE -> KEY_LAYER_PROACTIVE
            // DISABLED maps to a key this class never writes.
            AiConsentLayer.DISABLED -> "ai_consent_disabled" // 虚拟键，不持久化
        }
    }
}
