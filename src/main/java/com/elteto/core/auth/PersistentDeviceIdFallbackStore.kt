/*
 * Keeps a single device ID in an encrypted record. It migrates a legacy plain value or generates a
 * UUID when no encrypted record exists. Reads and creation share one lock, so concurrent callers
 * get the same ID.
 */
package com.elteto.core.auth

import java.util.UUID

class PersistentDeviceIdFallbackStore(
    private val recordStore: DeviceIdRecordStore,
    private val cipher: DeviceIdCipher,
    private val idFactory: () -> String = { UUID.randomUUID().toString() },
) : DeviceIdFallbackStore {
    private val lock = Any()

    // Never writes or clears anything. An undecryptable or blank record falls back to the legacy
    // value.
    fun readExisting(): String? = synchronized(lock) {
        val encrypted = recordStore.readEncrypted()
        val decrypted = encrypted?.let {
            runCatching { cipher.decrypt(it).toString(Charsets.UTF_8).normalizedDeviceId() }
                .getOrNull()
        }
        decrypted ?: recordStore.readLegacy().normalizedDeviceId()
    }

    override fun getOrCreate(): String = synchronized(lock) {
        readEncrypted() ?: run {
            val migrated = recordStore.readLegacy().normalizedDeviceId()
            if (migrated != null) {
                writeEncrypted(migrated)
                // The legacy copy is cleared only after the encrypted write returns, so a throwing
                // write leaves it for the next attempt.
                recordStore.clearLegacy()
                migrated
            } else {
                val generated = idFactory().normalizedDeviceId()
                    ?: error("Generated device ID must not be blank.")
                writeEncrypted(generated)
                generated
            }
        }
    }

    private fun readEncrypted(): String? {
        val encrypted = recordStore.readEncrypted() ?: return null
        return runCatching {
            cipher.decrypt(encrypted)
                .toString(Charsets.UTF_8)
                .normalizedDeviceId()
                ?: error("Decrypted device ID is blank.")
        }.getOrElse {
            // A record that fails to decrypt or decodes to blank is dropped along with the key.
            // This makes getOrCreate migrate or generate a new ID.
            recordStore.clearEncrypted()
            runCatching { cipher.clearKey() }
            null
        }
    }

    private fun writeEncrypted(deviceId: String) {
        recordStore.writeEncrypted(cipher.encrypt(deviceId.toByteArray(Charsets.UTF_8)))
    }
}
