/*
 * Handles a tap on a server row. Locked rows only get a message. Other rows are stored as either
 * an ephemeral or a manual selection, and then the callback runs.
 */
package com.elteto.feature.servers

import com.elteto.core.model.isFreeShared

internal suspend fun ServerListViewModel.selectServer(
    item: ServerItemUiModel,
    onSelected: () -> Unit,
) {
val snapshot = mutableUiState.value
if (!item.isSelectable) {
    mutableUiState.value = snapshot.copy(
        message = item.lockReason ?: "This server is not currently selectable.",
    )
    return
}
// An id missing from the latest collected list ends the call with no message and no callback.
val server = currentServers.firstOrNull { it.id == item.id } ?: return
// Each branch clears the other kind of selection, so only one of the two stores holds this server.
if (server.isFreeShared) {
    dependencies.appPreferencesStore.selectManualServer(null)
    dependencies.serverRepository.selectEphemeralServer(item.id)
} else {
    dependencies.serverRepository.clearEphemeralSelection()
    dependencies.appPreferencesStore.selectManualServer(item.id)
}
// Reads the state again instead of using the snapshot, since the suspending calls above may have
// changed it.
mutableUiState.value = mutableUiState.value.copy(message = "Selected ${item.name}.")
onSelected()
}
