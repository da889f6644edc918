/*
 * Fetches the device list from the API and maps each entry to a ManagedDevice, keeping the
 * backend's count and limit. The query is not sent with the request. It is used only to mark the
 * current device when the backend leaves that flag out.
 */
package app.billing

import app.model.ManagedDevice
import app.model.ManagedDeviceSummary

class SearchPageFetcher(
    private val store: ApiGateway,
    private val query: String
) {
    suspend fun run(): ManagedDeviceSummary {
        val response = store.api.getDevices()
        return ManagedDeviceSummary(
            devices = response.devices.map { device ->
                ManagedDevice(
                    id = device.id,
                    name = device.name,
                    platform = device.platform,
                    deviceModel = device.deviceModel,
                    osVersion = device.osVersion,
                    lastSeen = device.lastSeen,
                    isCurrent = device.isCurrent ?: (device.id == query),
                    status = device.status,
                )
            },
            deviceCount = response.deviceCount,
            deviceLimit = response.deviceLimit,
        )
    }
}
