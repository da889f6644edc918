package com.elteto.feature.servers

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// Forwards screen start/stop lifecycle events to the view model while the effect is active.
private fun DisposableEffectScope.observeScreenLifecycle(
    lifecycleOwner: LifecycleOwner,
    viewModel: ServerListViewModel,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> viewModel.onScreenStarted()
            Lifecycle.Event.ON_STOP -> viewModel.onScreenStopped()
            else -> Unit
        }
    }

    // Registering against an owner that is already started replays ON_START right away, so
    // onScreenStarted also fires on the first composition.
    lifecycleOwner.lifecycle.addObserver(observer)
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
        // Runs even if ON_STOP was never delivered, so the view model always hears that the screen
        // stopped once the effect leaves composition. If ON_STOP already fired, onScreenStopped is
        // called twice, so it must tolerate repeat calls.
        viewModel.onScreenStopped()
    }
}

private fun onItemClicked(
    vm: ServerListViewModel,
    onConnected: () -> Unit,
    promoItem: MutableState<ServerItemUiModel?>,
    item: ServerItemUiModel
) {
    // Only items that are both unselectable and carry a lock reason open the promo. An
    // unselectable item without a reason still goes to the view model.
    if (!item.isSelectable && item.lockReason != null) {
        // Locked servers with a reason are remembered for display instead of being selected.
        promoItem.value = item
    } else {
        vm.onServerClicked(item, onConnected)
    }
}

private fun LazyListScope.buildServerListSections(
    showFavorites: Boolean,
    showQuickConnect: Boolean,
    state: State<ServerListUiState>,
    vm: ServerListViewModel,
    onConnected: () -> Unit,
    onRecentClick: (RecentConnectionUiModel) -> Unit,
    onRecentPromo: (RecentConnectionUiModel) -> Unit,
    onItemClicked: (ServerItemUiModel) -> Unit,
    onQuickConnect: () -> Unit,
    actionLinkFree: String,
    actionLinkPro: String,
) {
    if (state.value.autoSelectAvailable) {
        // Clicking sends a synthetic auto-select item. It counts as selected when there is no
        // connected server id or the connection is disconnected.
        item(key = "auto_select") {
            ServerListAutoSelectItem(
                onAutoSelect = {
                    vm.onServerClicked(
                        item = ServerItemUiModel(
                            id = ServerListViewModel.ITEM_ID_AUTO_SELECT,
                            countryCode = "WW",
                            displayName = "",
                            detail = "",
                            pingLabel = null,
                            availabilityMessage = null,
                            isSelectable = true,
                            isFavorite = false,
                            isPremium = false,
                            scoreValue = null,
                            scoreLoading = false,
                            isSelected = state.value.connectedServerId.isNullOrBlank() || state.value.connectionState == ConnectionState.DISCONNECTED,
                        ),
                        onConnected = onConnected,
                    )
                },
            )
        }
    }

    if (state.value.recentConnections.isNotEmpty()) {
        item(key = "recent_header") {
            RecentConnectionsHeader(onClear = vm::clearRecentConnections)
        }
        val recentConnections = state.value.recentConnections
        // Keys fall back to the country code when there is no serverId, so two shared entries for
        // the same country would produce the same key. LazyList keys must be unique.
        itemsIndexed(recentConnections, key = { _, recent ->
            "recent_${recent.entry.serverId ?: "shared_${recent.entry.countryCode}"}"
        }) { _, recent ->
            RecentConnectionRow(
                item = recent,
                isBlocked = recent.entry.serverId != null && recent.entry.currentlyAvailable == 0,
                onClick = { onRecentClick(recent) },
                onVpnPromo = { onRecentPromo(recent) },
            )
        }
    }

    if (showFavorites) {
        item(key = "favorites_header") {
            ServerListSectionTitle("Favorites")
        }
        item(key = "favorites_card") {
            FavoriteServersCard(
                items = state.value.favoriteServers,
                onServerClick = onItemClicked,
                onToggleFavorite = vm::onFavoriteToggleRequested,
            )
        }
    }

    if (showQuickConnect) {
        item(key = "quick_connect_header") {
            ServerListSectionTitle("Quick Connect")
        }
        item(key = "quick_connect_card") {
            QuickConnectServersCard(
                items = state.value.quickConnectServers,
                onQuickConnectClick = onQuickConnect,
            )
        }
    }

    item(key = "all_locations_header") {
        ServerListSectionTitle("All Locations")
    }

    // Section keys share one key space with the fixed keys above, such as "auto_select" and
    // "all_locations_header", and must not repeat any of them.
    items(
        state.value.sections,
        key = { it.key },
    ) { section ->
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            ServerListSectionTitle(section.title)
            SurfaceCard {
                section.items.forEachIndexed { index, item ->
                    ServerEntryRow(
                        item = item,
                        onClick = { onItemClicked(item) },
                        onToggleFavorite = { vm.onFavoriteToggleRequested(item) },
                        actionLinkFree = actionLinkFree,
                        actionLinkPro = actionLinkPro,
                    )
                    // Draws a 1dp divider only between rows, never after the last one. An empty
                    // section draws no rows and no dividers.
                    if (index != section.items.lastIndex) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 12.dp)
                                .background(Border)
                                .size(1.dp, 1.dp)
                        )
                    }
                }
            }
        }
    }
}

private fun dismissAndSelect(
    promoItem: MutableState<ServerItemUiModel?>,
    onSelect: (String) -> Unit,
    server: ServerItemUiModel
) {
    // Clears the promo before calling onSelect, so it is already gone whatever the selection
    // callback does next.
    promoItem.value = null
    onSelect(server.id)
}

@Composable
private fun FavoriteServersCard(
    items: List<ServerItemUiModel>,
    onServerClick: (ServerItemUiModel) -> Unit,
    onToggleFavorite: (ServerItemUiModel) -> Unit
) {
    androidx.compose.material3.Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = androidx.compose.foundation.shape.RoundedCornerShape(18.dp),
        color = BgCard,
        border = androidx.compose.foundation.BorderStroke(1.dp, Warning.copy(alpha = 0.26f))
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            items.forEachIndexed { index, item ->
                ServerEntryRow(
                    item = item,
                    onClick = { onServerClick(item) },
                    onToggleFavorite = { onToggleFavorite(item) }
                )
                // Same between-rows rule as the section list. With zero favorites the card still
                // shows, only empty.
                if (index != items.lastIndex) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .background(Border)
                            .size(1.dp, 1.dp)
                    )
                }
            }
        }
    }
}

private val BgCard = androidx.compose.ui.graphics.Color(0xFF141C2E)
private val Border = androidx.compose.ui.graphics.Color(0xFF1E2B45)
private val Warning = androidx.compose.ui.graphics.Color(0xFFF59E0B)
