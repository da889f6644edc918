package app.session2

import app.model.Authenticated
import kotlinx.coroutines.withContext

/**
 * Loads the device summary for [request], calls [onComplete] and stores the devices in the view model state.
 */
suspend fun settingsRefresh(
    viewModel: VpnViewModel,
    request: Authenticated,
    onComplete: () -> Unit,
) {
    val dependencies = viewModel.dependencies
    val apiGateway = dependencies.apiGateway
    // The fetch runs on the gateway's io dispatcher; if it throws, onComplete and the state update
    // are both skipped.
    val userDataResult = withContext(apiGateway.dispatchers.io) {
        apiGateway.fetchDeviceSummary(request.deviceId)
    }
    // onComplete runs before the device fields are written to state.
    onComplete()
    // Only the device fields change; other state fields are carried over from the value read here.
    viewModel.stateFlow.value = viewModel.stateFlow.value.copy(
        devices = userDataResult.devices,
        deviceCount = userDataResult.deviceCount,
        deviceLimit = userDataResult.deviceLimit
    )
}
