/*
 * Holds one immutable snapshot of the server list screen: the server lists, favorites, recent
 * connections, quick-connect choice, search and filter, selection, refresh flag, message and
 * prompt flags. The defaults describe an empty list with nothing selected, no search text and the
 * ALL filter.
 */
package com.elteto.feature.servers

/**
 * As a data class, copy() derives a changed state from an existing one, and equality compares
 * every field.
 */
data class ServerListUiState(
    val autoSelectAvailable: Boolean = false,
    val autoSelectSelected: Boolean = false,
    val servers: List<ServerItemUiModel> = emptyList(),
    val favoriteServers: List<ServerItemUiModel> = emptyList(),
    val quickConnectServer: ServerItemUiModel? = null,
    val quickConnectUsesAutoPlan: Boolean = false,
    val sections: List<ServerSectionUiModel> = emptyList(),
    val selectedServerId: String? = null,
    val isRefreshing: Boolean = false,
    val message: String? = null,
    val searchText: String = "",
    val activeFilter: ServerFilter = ServerFilter.ALL,
    val showSharedOnlyUpgradePrompt: Boolean = false,
    val showPremiumUpsell: Boolean = false,
    val recentConnections: List<RecentConnectionUiModel> = emptyList(),
    val recentRegionUnavailable: Boolean = false,
)
