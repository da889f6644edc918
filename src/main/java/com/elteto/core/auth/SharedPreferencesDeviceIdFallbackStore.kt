/*
 * Keeps one device-ID string in a private SharedPreferences file; read returns null until write
 * stores a value, and each write replaces it.
 */
package com.elteto.core.auth

import android.content.Context

internal class SharedPreferencesDeviceIdFallbackStore(
    context: Context,
) : DeviceIdFallbackStore {
    private val preferences = context.getSharedPreferences(
        "elteto_device_id_store",
        Context.MODE_PRIVATE,
    )

    override fun read(): String? = preferences.getString(KEY_FALLBACK_DEVICE_ID, null)

    override fun write(deviceId: String) {
        // apply updates the in-memory value at once and saves to disk in the background.
        preferences.edit().putString(KEY_FALLBACK_DEVICE_ID, deviceId).apply()
    }

    private companion object {
        const val KEY_FALLBACK_DEVICE_ID = "fallback_device_id"
    }
}
