/*
 * Immutable snapshot of what the server list screen renders. The defaults describe an empty list
 * with no selection, no search text, the ALL filter, nothing refreshing and both prompts hidden.
 */
package app.servers

data class ServerListUiState(
    val autoSelectAvailable: Boolean = false,
    val autoSelectSelected: Boolean = false,
    val servers: List<ServerItemUiModel> = emptyList(),
    val favoriteServers: List<ServerItemUiModel> = emptyList(),
    val quickConnectServer: ServerItemUiModel? = null,
    val quickConnectUsesAutoPlan: Boolean = false,
    val sections: List<Any> = emptyList(),
    val selectedServerId: String? = null,
    val isRefreshing: Boolean = false,
    val message: String? = null,
    val searchText: String = "",
    val activeFilter: ServerFilter = ServerFilter.ALL,
    val showSharedOnlyUpgradePrompt: Boolean = false,
    val showPremiumUpsell: Boolean = false,
    val recentConnections: List<Any> = emptyList(),
    val recentRegionUnavailable: Boolean = false
)
