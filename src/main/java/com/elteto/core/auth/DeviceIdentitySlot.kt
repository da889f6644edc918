/*
 * One readable, writable device-id location; read returns null when unset.
 */
package com.elteto.core.auth

internal interface DeviceIdentitySlot {
    fun read(): String?
    fun write(deviceId: String)
}
