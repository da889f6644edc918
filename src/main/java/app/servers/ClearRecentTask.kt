/*
 * Clears a node's recent connections and, only while the nodeName/epoch selection is still valid,
 * either resets the no-free-nodes flag and refreshes the UI or shows an error message.
 */
package app.servers

import java.util.concurrent.CancellationException

private suspend fun clearRecentTask(
    viewModel: ServerListViewModel,
    nodeName: String,
    epoch: Any,
) {
    if (!viewModel.isSelectionValid(nodeName, epoch)) return
    try {
        viewModel.deps.clearRecentConnections(nodeName)
        if (viewModel.isSelectionValid(nodeName, epoch)) {
            viewModel.uiState.value = viewModel.uiState.value.copy(noFreeNodesInRegion = false)
            viewModel.updateUiState()
        }
    } catch (error: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being shown to the user as a
        // failure.
        throw error
    } catch (_: Throwable) {
        if (viewModel.isSelectionValid(nodeName, epoch)) {
            viewModel.uiState.value = viewModel.uiState.value.copy(message = "无法清除最近使用，请稍后再试。")
        }
    }
}
