/*
 * Applies a user's server choice. A locked server only shows its lockReason, or a default message,
 * and a server missing from the current list is ignored. A free shared route sets the repository
 * server id and clears the preference entry; other servers do the reverse. A confirmation message
 * is then shown and onComplete runs.
 */
package app.servers

import app.model.RouteHelper

private suspend fun selectServerTask(
    viewModel: ServerListViewModel,
    server: ServerItemUiModel,
    onComplete: () -> Unit,
) {
    val uiState = viewModel.uiState
    if (!server.isSelectable) {
        uiState.value = uiState.value.copy(message = server.lockReason ?: "This server is not currently selectable.")
        return
    }
    // The match from viewModel.servers decides the route type, not the UI model that was passed
    // in.
    val selectable = viewModel.servers.firstOrNull { it.id == server.id } ?: return
    if (RouteHelper.isFreeSharedRoute(selectable)) {
        viewModel.deps.appPreferencesStore.removeEntry(null)
        viewModel.deps.serverRepository.setServerId(server.id)
    } else {
        viewModel.deps.serverRepository.clearServerId()
        viewModel.deps.appPreferencesStore.removeEntry(server.id)
    }
    uiState.value = uiState.value.copy(message = "Selected ${server.name}.")
    onComplete()
}
