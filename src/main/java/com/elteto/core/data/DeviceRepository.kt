/*
 * Contract for listing, renaming and deleting devices, where fetchDevices takes a nullable current
 * server device id.
 */
package com.elteto.core.data

import com.elteto.core.model.ManagedDeviceSummary

interface DeviceRepository {
    suspend fun fetchDevices(currentServerDeviceId: String?): ManagedDeviceSummary

    suspend fun renameDevice(
        deviceId: String,
        name: String,
    )

    suspend fun deleteDevice(deviceId: String)
}
