/*
 * Draws one server row of a lazy list in a rounded card, using the server at the given index of
 * items. Tapping a locked server only stores it in the shared lockedServer state. Tapping any
 * other server selects it on the view model and then calls onServerSelected.
 */
package com.elteto.feature.servers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

internal class ServerItemContent(
    private val items: List<ServerItemUiModel>,
    private val viewModel: ServerListViewModel,
    private val onServerSelected: () -> Unit,
    private val lockedServer: MutableState<ServerItemUiModel?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val server = items[index]
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = BgCard,
        ) {
            // A row is marked selected when the view model's selectedServerId value equals this
            // server's id.
            ServerRowContent(
                server = server,
                isSelected = viewModel.selectedServerId.value == server.id,
                onSelect = {
                    if (server.isServerLocked) {
                        // A locked server is not selected; it is only handed to the shared state
                        // for the caller to act on.
                        lockedServer.value = server
                    } else {
                        viewModel.selectServer(server.id)
                        onServerSelected()
                    }
                },
                onPing = { viewModel.pingServer(server) },
                onStartFreezeFallback = viewModel::startFreezeFallback,
            )
        }
    }
}
