/*
 * Copies each combined emission into the view model's current fields. It clears an outdated
 * empty-refresh message, syncs the shared-only upgrade prompt and then publishes state.
 * publishState is called last, after every field has been set from the same emission.
 */
package com.elteto.feature.servers

import com.elteto.core.model.GroupedServerSnapshot
import com.elteto.core.model.PassiveServerLatencySnapshot
import kotlinx.coroutines.flow.FlowCollector

internal class ServerListCollector(
    private val model: ServerListViewModel,
) : FlowCollector<Quintuple<GroupedServerSnapshot, String?, Set<String>, Boolean, Map<String, PassiveServerLatencySnapshot>>> {
    override suspend fun emit(value: Quintuple<GroupedServerSnapshot, String?, Set<String>, Boolean, Map<String, PassiveServerLatencySnapshot>>) {
        model.currentServers = value.first.servers
        model.currentNetworkAccess = value.first.networkAccess
        model.currentAutoConnect = value.first.autoConnect
        model.currentAutoSelect = value.first.autoSelect
        model.currentPersistedSelectedId = value.second
        model.currentFavoriteIds = value.third
        model.currentHasPremiumAccess = value.fourth
        // While the speed test is off, the emitted latencies are replaced with an empty map.
        model.currentPassiveLatencies = if (model.currentSpeedTestEnabled) value.fifth else emptyMap()
        // When servers exist, a message equal to the refresh text for a count of zero with false
        // is out of date, so it is cleared.
        if (model.currentServers.isNotEmpty() &&
            model.mutableUiState.value.message == serverRefreshSuccessMessage(0, false)
        ) {
            model.mutableUiState.value = model.mutableUiState.value.copy(
                message = null,
            )
        }
        model.syncSharedOnlyUpgradePrompt(value.first.networkAccess)
        model.publishState()
    }
}
