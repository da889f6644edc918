/*
 * Animates the list to the first section holding a server with nodeId; if no section holds it, the
 * list does not scroll.
 */
package app.servers

import androidx.compose.foundation.lazy.LazyListState
import u0.V_2

internal suspend fun scrollToConnectedNode(
    viewModel: LazyListState,
    referrerUri: Int,
    stateFlow: V_2<ServerListUiState>,
    nodeId: String,
) {
    val sectionIndex = stateFlow.value.sections.indexOfFirst { section ->
        section.servers.any { item -> item.id == nodeId }
    }
    if (sectionIndex >= 0) {
        // For example, referrerUri 2 and section index 3 scroll to item 6.
        viewModel.animateScrollToItem(referrerUri + 1 + sectionIndex)
    }
}
