/*
 * Maps a privacy mode to a provider instance.
 */
package com.evtanor.lifesecretary.asr

object AsrProviderSelector {
    /**
     * SYSTEM_RECOGNIZER returns the shared adapter object, both mock modes build a new
     * MockAsrProvider on each call, and REAL_PROVIDER throws IllegalStateException.
     */
    fun select(privacyMode: AsrPrivacyMode): AsrProvider =
        when (privacyMode) {
            AsrPrivacyMode.SYSTEM_RECOGNIZER -> SystemRecognizerAsrAdapter
            AsrPrivacyMode.LOCAL_MOCK -> MockAsrProvider()
            AsrPrivacyMode.SERVER_MOCK -> MockAsrProvider()
            AsrPrivacyMode.REAL_PROVIDER ->
                error("REAL_PROVIDER AsrProvider is blocked.")
        }
}
