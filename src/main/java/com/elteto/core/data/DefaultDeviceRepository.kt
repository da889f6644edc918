/*
 * Wraps the device endpoints of the API service and runs each call on the IO dispatcher. Fetching
 * maps the response to a summary using the caller's current server device id. Rename and delete
 * only forward their arguments.
 */
package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.ManagedDeviceSummary
import com.elteto.core.network.UpdateDeviceRequest
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.toDomain
import kotlinx.coroutines.withContext

class DefaultDeviceRepository(
    private val apiService: EltetoApiService,
    private val dispatchers: AppDispatchers = AppDispatchers(),
) : DeviceRepository {
    override suspend fun fetchDevices(currentServerDeviceId: String?): ManagedDeviceSummary = withContext(dispatchers.io) {
        apiService.getDevices()
            .toDomain(currentServerDeviceId = currentServerDeviceId)
    }

    override suspend fun renameDevice(deviceId: String, name: String) = withContext(dispatchers.io) {
        apiService.renameDevice(
            deviceId = deviceId,
            body = UpdateDeviceRequest(name = name),
        )
        // Discards the API response so the function returns Unit, while errors from the service
        // still propagate.
        Unit
    }

    override suspend fun deleteDevice(deviceId: String) = withContext(dispatchers.io) {
        apiService.deleteDevice(deviceId = deviceId)
        Unit
    }
}
