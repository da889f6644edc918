/*
 * Fetches devices for the session's server device id, then, once requireCurrent returns, stores
 * devices, count and limit in UI state and clears any error.
 */
package com.elteto.app

import com.elteto.core.model.SessionState

internal suspend fun AccountViewModel.refreshDevices(
    session: SessionState.Authenticated,
    requireCurrent: () -> Unit,
) {
    val summary = dependencies.deviceRepository.fetchDevices(session.serverDeviceId)
    requireCurrent()
    mutableUiState.value = mutableUiState.value.copy(
        devices = summary.devices,
        deviceCount = summary.deviceCount,
        deviceLimit = summary.deviceLimit,
        errorMessage = null,
    )
}
