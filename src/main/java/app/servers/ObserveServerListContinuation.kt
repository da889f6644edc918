/*
 * Merges five repository and preference flows with combine, turns each combined emission into
 * state with buildState, and passes it to onSourcesChanged. combine emits nothing until every
 * source has emitted at least once.
 */
package app.servers

import kotlinx.coroutines.flow.combine

internal suspend fun ObserveServerListContinuation(owner: ServerListViewModel) {
    val deps = owner.deps
    val serverFlow = deps.serverRepository.servers
    val settings = deps.appPreferencesStore
    val dataRetention = settings.dataRetention
    val autoSelect = deps.subscriptionRepository.state
    val passiveLatency = deps.passiveServerLatencyRepository.latencies
    // Rebuild the list inputs whenever any of the five sources emits
    combine(serverFlow, dataRetention, settings.preferences, autoSelect, passiveLatency) { servers, retention, preferences, subscription, latencies ->
        buildState(servers, retention, preferences, subscription, latencies)
    }.collect { owner.onSourcesChanged(it) }
}
