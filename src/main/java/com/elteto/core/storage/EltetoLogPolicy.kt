/*
 * Stores the on/off switch for debug file logging in private shared preferences, defaulting to
 * off. A volatile in-memory cache lets isEnabled skip the preferences lookup after its first read.
 * setEnabled updates the cache before the asynchronous apply, so readers in this process see the
 * change at once.
 */
package com.elteto.core.storage

import android.content.Context
import android.content.SharedPreferences

object EltetoLogPolicy {
    private const val PREFS_NAME = "elteto_log_policy"
    private const val KEY_ENABLED = "debug_file_logging_enabled"

    @Volatile
    private var enabledCache: Boolean? = null

    fun initialize(context: Context) {
        enabledCache = preferences(context).getBoolean(KEY_ENABLED, false)
    }

    fun isEnabled(context: Context): Boolean {
        enabledCache?.let { return it }
        val value = preferences(context).getBoolean(KEY_ENABLED, false)
        enabledCache = value
        return value
    }

    fun setEnabled(context: Context, enabled: Boolean) {
        enabledCache = enabled
        preferences(context).edit().putBoolean(KEY_ENABLED, enabled).apply()
    }

    private fun preferences(context: Context): SharedPreferences = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
