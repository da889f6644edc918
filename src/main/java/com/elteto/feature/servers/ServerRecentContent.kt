/*
 * Draws one recent connection row of a lazy list, using the entry at the given index of items. Its
 * connect action asks the view model to connect to that entry and passes onRecentConnect and
 * onOpenUpgrade along.
 */
package com.elteto.feature.servers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ServerRecentContent(private val items: List<RecentConnectionUiModel>, private val viewModel: ServerListViewModel, private val onRecentConnect: (String) -> Unit, private val onOpenUpgrade: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val recentConnection = items[index]
        // The connect lambda is remembered with all four inputs as keys, so it is rebuilt only
        // when one of them changes.
        RecentConnectionRow(
            recentConnection = recentConnection,
            index = index,
            onConnect = remember(viewModel, recentConnection, onRecentConnect, onOpenUpgrade) {
                { viewModel.connectToRecent(recentConnection, onRecentConnect, onOpenUpgrade) }
            },
        )
    }
}
