/*
 * Names the four privacy modes that choose which speech recognizer is used.
 */
package com.evtanor.lifesecretary.asr

enum class AsrPrivacyMode {
    SYSTEM_RECOGNIZER,
    LOCAL_MOCK,
    SERVER_MOCK,
    REAL_PROVIDER
}
