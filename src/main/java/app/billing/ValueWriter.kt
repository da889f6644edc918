/*
 * Renames a device through the API: key is the device id and value becomes its new name.
 */
package app.billing

import app.network.dto.UpdateDeviceRequest

class ValueWriter(
    private val store: ApiGateway,
    private val key: String,
    private val value: String
) {
    suspend fun run() {
        store.api.updateDevice(
            id = key,
            data = UpdateDeviceRequest(name = value),
        )
    }
}
