package com.elteto.core.storage

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate yields a single DataStore per process for this file.
 */
private val Context.appPreferencesDataStore by preferencesDataStore(name = "elteto_app_preferences")

/**
 * Unset means enabled; only a stored false turns DNS protection off.
 */
fun resolveDnsProtectionEnabled(storedValue: Boolean?): Boolean {
    storedValue?.let { return it }
    return true
}

// Unknown or missing protocols fall back to "auto".
private fun normalizeReleaseProtocol(value: String?): String =
    when (value?.trim()?.lowercase()) {
        "vless" -> "vless"
        "wireguard" -> "wireguard"
        else -> "auto"
    }
