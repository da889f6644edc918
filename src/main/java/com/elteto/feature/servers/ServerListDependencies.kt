/*
 * Bundles the repositories, observable state and callbacks that the server list code reads, so
 * each outside dependency is passed in one value. Only the five repositories are required; every
 * other member has a default: network available, service reachable, no failure text, empty recent
 * connections, reads not blocked, and a shared list never fresh.
 */
package com.elteto.feature.servers

import com.elteto.core.data.PassiveServerLatencyRepository
import com.elteto.core.data.ServerRepository
import com.elteto.core.data.SubscriptionRepository
import com.elteto.core.data.TrafficSyncRepository
import com.elteto.core.model.SessionState
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.storage.RecentConnectionEntry
import com.elteto.core.storage.RecentConnectionSnapshot
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The default clock divides System.nanoTime by one million, so 2_500_000_000 ns reads as 2500 ms.
 * Because it is monotonic, differences stay valid when wall time changes. As a data class it
 * supports copy, which can swap one callback while keeping the rest.
 */
data class ServerListDependencies(
    val appPreferencesStore: AppPreferencesStore,
    val serverRepository: ServerRepository,
    val passiveServerLatencyRepository: PassiveServerLatencyRepository,
    val subscriptionRepository: SubscriptionRepository,
    val trafficSyncRepository: TrafficSyncRepository,
    val networkAvailable: StateFlow<Boolean> = MutableStateFlow(true),
    val failurePresentation: suspend (Throwable) -> Pair<String, String>? = { null },
    val serviceReachable: suspend () -> Boolean = { true },
    val readAuthority: () -> Any? = { Unit },
    val recentConnections: StateFlow<RecentConnectionSnapshot> = MutableStateFlow(RecentConnectionSnapshot(null, emptyList())),
    val recentOwner: () -> String? = { null },
    val clearRecentConnections: suspend (String) -> Unit = {},
    val removeRecentConnection: suspend (String, RecentConnectionEntry) -> Unit = { _, _ -> },
    val connectedNodeId: StateFlow<String?> = MutableStateFlow(null),
    val recentAuthority: () -> Any? = { Unit },
    val sessionState: StateFlow<SessionState>? = null,
    val readBlocked: suspend () -> Boolean = { false },
    val monotonicMillis: () -> Long = { System.nanoTime() / 1_000_000L },
    val sharedListIsFresh: () -> Boolean = { false }
)
