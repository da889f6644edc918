package com.elteto.app

/**
 * Only mode and currentVersion are required; other fields default to null or empty.
 */
data class AppUpdateGate(
    val mode: AppUpdateMode,
    val currentVersion: String,
    val latestVersion: String? = null,
    val minSupportedVersion: String? = null,
    val updateUrl: String? = null,
    val updateMessage: String? = null,
    val updateMessageI18n: Map<String, String> = emptyMap(),
)
