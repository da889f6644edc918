/*
 * Supplies the Android device id. AndroidDeviceIdProvider first reads a mirrored slot. On a miss,
 * it uses package install and update times to pick a source, then writes the chosen id back into
 * the slot. Two Keystore ciphers with distinct aliases protect the slot and the fallback store.
 */
package com.elteto.core.auth

import android.content.Context
import com.elteto.core.storage.AndroidKeystoreSessionCipher
import com.elteto.core.storage.SessionCipher
import java.util.UUID

private const val ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore"

/**
 * Must equal the literal file name used by EncryptedPreferencesIdentitySlot.
 */
private const val DEVICE_ID_KEY_ALIAS = "elteto_device_id_key"

private const val DEVICE_ID_PREFERENCES_NAME = "elteto_device_id_store"

private const val KEY_LEGACY_FALLBACK_DEVICE_ID = "fallback_device_id"

private const val KEY_ENCRYPTED_FALLBACK_DEVICE_ID = "encrypted_fallback_device_id"

private const val APP_SCOPED_DEVICE_ID_KEY_ALIAS = "elteto_app_scoped_device_id_key"

private const val KEY_APP_SCOPED_DEVICE_ID_ENCRYPTED = "app_scoped_device_id_encrypted"

private const val KEY_APP_SCOPED_DEVICE_ID_MIRROR = "app_scoped_device_id"

private const val CIPHER_TRANSFORMATION = "AES/GCM/NoPadding"

private const val GCM_TAG_BITS = 128

private const val MIN_GCM_IV_BYTES = 12

private const val MAX_GCM_IV_BYTES = 32

/**
 * Upgraded means lastUpdateTime is later than firstInstallTime, so equal times on a first install
 * give false. Any lookup failure also counts as fresh.
 */
internal fun Context.isUpgradedInstall(): Boolean {
    return try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        packageInfo.lastUpdateTime > packageInfo.firstInstallTime
    } catch (error: Throwable) {
        false
    }
}

/**
 * Trims the value and turns null or blank into null, e.g. "  ab " becomes "ab" and "   " becomes
 * null.
 */
internal fun String?.normalizedDeviceId(): String? {
    return this?.trim()?.takeIf(String::isNotEmpty)
}

/**
 * The id lives in an encrypted app-scoped slot mirrored by a plain one. When both are empty, an
 * upgraded install takes the id its earlier version kept in the fallback store; a fresh install
 * starts a new one, so preferences restored from another device are not reused.
 */
class AndroidDeviceIdProvider(context: Context) : DeviceIdProvider {
    private val appContext = context.applicationContext
    private val identitySlot = MirroredDeviceIdentitySlot(
        EncryptedPreferencesIdentitySlot(appContext, AndroidKeystoreDeviceIdCipher(APP_SCOPED_DEVICE_ID_KEY_ALIAS)),
        PlainPreferencesIdentitySlot(appContext),
    )
    private val fallbackStore = PersistentDeviceIdFallbackStore(
        SharedPreferencesDeviceIdRecordStore(appContext),
        AndroidKeystoreDeviceIdCipher(DEVICE_ID_KEY_ALIAS),
    )

    /**
     * Synchronized so two concurrent first calls cannot each generate and store a different id.
     */
    @Synchronized
    override fun currentDeviceId(): String {
        identitySlot.read()?.let { return it }
        val deviceId = if (appContext.isUpgradedInstall()) fallbackStore.getOrCreate() else UUID.randomUUID().toString()
        // Once this write succeeds, later calls return from the slot without consulting the
        // fallback store.
        identitySlot.write(deviceId)
        return deviceId
    }
}

/**
 * Every cipher operation is delegated to a Keystore session cipher under its own alias.
 */
private class AndroidKeystoreDeviceIdCipher(alias: String) :
    DeviceIdCipher, SessionCipher by AndroidKeystoreSessionCipher(alias)
