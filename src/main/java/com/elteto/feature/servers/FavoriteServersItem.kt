/*
 * Renders the favorite-servers card as a lazy-list item, reading the favorites from the shared UI
 * state on each composition and sending connect and favorite-toggle taps back out through the
 * callbacks and view model.
 */
package com.elteto.feature.servers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

private class FavoriteServersItem(
    private val selectServer: (ServerItemUiModel) -> Unit,
    private val viewModel: ServerListViewModel,
    private val uiStateDelegate: State<ServerListUiState>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        FavoriteServersCard(
            favorites = uiStateDelegate.value.favoriteServers,
            onConnect = selectServer,
            onToggleFavorite = remember(viewModel) {
                { it: ServerItemUiModel -> viewModel.toggleFavorite(it.id) }
            },
        )
    }
}
