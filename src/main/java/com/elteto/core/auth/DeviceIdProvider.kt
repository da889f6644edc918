/*
 * Contract for the current device id, implemented by AndroidDeviceIdProvider.
 */
package com.elteto.core.auth

interface DeviceIdProvider {
    fun currentDeviceId(): String
}
