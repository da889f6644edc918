/*
 * Stores the device ID as plain text in a private SharedPreferences file and normalizes it on
 * read.
 */
package com.elteto.core.auth

import android.content.Context
import android.content.SharedPreferences

internal class PlainPreferencesIdentitySlot(context: Context) : DeviceIdentitySlot {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun read(): String? = preferences.getString(KEY, null).normalizedDeviceId()

    override fun write(deviceId: String) {
        // commit() is synchronous and returns false on failure. check turns that false into an
        // IllegalStateException, so callers see the write as failed.
        check(preferences.edit().putString(KEY, deviceId).commit()) {
            "device identity mirror was not persisted"
        }
    }

    private companion object {
        const val PREFERENCES_NAME = "elteto_device_id_store"
        const val KEY = "app_scoped_device_id"
    }
}
