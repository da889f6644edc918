/*
 * Deletes the device identified by key through the gateway's API.
 */
package app.billing

private suspend fun ApiGateway.serviceCoroutine(key: String) {
    api.deleteDevice(key)
}
