/*
 * Stores the fallback device identity in a private preferences file, with caller-supplied
 * encrypted bytes kept as Base64 under one key and a plain legacy string under another. Writes and
 * removals use apply, so they are committed asynchronously.
 */
package com.elteto.core.auth

import android.content.Context
import android.content.SharedPreferences

import java.util.Base64

/** File-based raw storage for the fallback identity slot. No crypto here. */
internal class SharedPreferencesDeviceIdRecordStore(
    context: Context,
) : DeviceIdRecordStore {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("elteto_device_id_store", Context.MODE_PRIVATE)

    /**
     * Returns null both when the key is missing and when the stored text fails Base64 decoding, so
     * a corrupt entry reads the same as an empty slot.
     */
    override fun readEncrypted(): ByteArray? =
        preferences.getString("encrypted_fallback_device_id", null)
            ?.let { encoded -> runCatching { Base64.getDecoder().decode(encoded) }.getOrNull() }

    override fun writeEncrypted(value: ByteArray) {
        preferences.edit()
            .putString("encrypted_fallback_device_id", Base64.getEncoder().encodeToString(value))
            .apply()
    }

    override fun readLegacy(): String? =
        preferences.getString("fallback_device_id", null)

    override fun clearLegacy() {
        preferences.edit().remove("fallback_device_id").apply()
    }

    override fun clearEncrypted() {
        preferences.edit().remove("encrypted_fallback_device_id").apply()
    }
}
