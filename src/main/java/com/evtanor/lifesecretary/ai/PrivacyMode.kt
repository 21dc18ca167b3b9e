package com.evtanor.lifesecretary.ai

/** 隐私模式 */
enum class PrivacyMode { LOCAL_MOCK, SERVER_MOCK, REAL_PROVIDER }
