/*
 * Storage for encrypted device-id bytes plus a legacy string record.
 */
package com.elteto.core.auth

interface DeviceIdRecordStore {
    fun readEncrypted(): ByteArray?
    fun writeEncrypted(value: ByteArray)
    fun clearEncrypted()
    fun readLegacy(): String?
    fun clearLegacy()
}
