/*
 * Renders the quick-connect card as a lazy-list item, showing the latency of the quick-connect
 * server from the UI state and forwarding taps to onQuickConnect.
 */
package com.elteto.feature.servers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class QuickConnectItem(
    private val onQuickConnect: () -> Unit,
    private val uiStateDelegate: State<ServerListUiState>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        QuickConnectCard(
            latencyMs = uiStateDelegate.value.quickConnectServer?.latencyMs,
            onConnect = onQuickConnect,
        )
    }
}
