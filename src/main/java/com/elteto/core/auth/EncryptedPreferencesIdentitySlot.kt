/*
 * Keeps the device id encrypted and Base64-encoded in private preferences, and decrypts and
 * normalizes it on read.
 */
package com.elteto.core.auth

import android.content.Context
import android.content.SharedPreferences

import java.util.Base64

internal class EncryptedPreferencesIdentitySlot(
    context: Context,
    private val cipher: DeviceIdCipher,
) : DeviceIdentitySlot {
    /**
     * Shares the file name DEVICE_ID_PREFERENCES_NAME; keep both in step.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences("elteto_device_id_store", Context.MODE_PRIVATE)

    override fun read(): String? {
        val encoded = preferences.getString("app_scoped_device_id_encrypted", null) ?: return null
        // Base64 or decryption failures propagate uncaught, and a blank decrypted value reads as
        // null.
        return cipher
            .decrypt(Base64.getDecoder().decode(encoded))
            .toString(Charsets.UTF_8)
            .normalizedDeviceId()
    }

    override fun write(deviceId: String) {
        val encoded = Base64.getEncoder().encodeToString(cipher.encrypt(deviceId.toByteArray(Charsets.UTF_8)))
        // commit writes synchronously, and a false result throws IllegalStateException, so callers
        // never treat an unsaved id as stored.
        check(
            preferences
                .edit()
                .putString("app_scoped_device_id_encrypted", encoded)
                .commit(),
        ) {
            "encrypted device identity was not persisted"
        }
    }
}
