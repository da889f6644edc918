/*
 * Works only for an authenticated session. The device id sits in uiHint while the removal runs,
 * and the hint is cleared on both success and failure. refreshDevices is called with the same
 * fetch before the session check, inside the work and again after it succeeds.
 */
package app.session2

import app.model.Authenticated
import app.vpn.control.DeviceFetch

// Removes device [id], reloads the device list and publishes the result (or the error message) to the devices state.
private suspend fun PageLoadAction(owner: SessionRecord, call: DeviceFetch, id: String) {
    owner.refreshDevices(call)
    val coordinator = owner.sessionCoordinator
    // Without an Authenticated session it returns before the devices state is touched.
    val session = coordinator.session.ui.value as? Authenticated ?: return
    val devicesState = owner.devices

    devicesState.value = devicesState.value.copy(uiHint = id, deviceActionError = null)

    val page = runCatching {
        coordinator.account.removeDevice(id)
        owner.refreshDevices(call)
        owner.sessionCoordinator.account.listDeviceState(session.accountId)
    }.getOrElse { error ->
        val message = owner.devicesVersion(error, call)
        devicesState.value = devicesState.value.copy(uiHint = null, deviceActionError = message)
        return
    }

    owner.refreshDevices(call)
    devicesState.value = devicesState.value.copy(
        managedDevices = page.devices,
        deviceCount = page.count,
        deviceLimit = page.limit,
        uiHint = null,
        deviceActionError = null
    )
}
