package app.servers

import kotlinx.coroutines.delay

/**
 * Waits 150 ms, then stores [bCast] as the search query and refreshes the view model.
 */
internal suspend fun delayedSelect(viewModel: ServerListViewModel, bCast: String) {
    // Cancellation during the delay leaves the query and UI state unchanged.
    delay(150)
    viewModel.searchQuery = bCast
    viewModel.refreshUiState()
}
