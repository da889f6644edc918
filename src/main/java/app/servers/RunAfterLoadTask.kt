/*
 * Clears stored history and the repository's server id, then calls onDone once both suspending
 * calls return.
 */
package app.servers

private suspend fun runAfterLoadTask(viewModel: ServerListViewModel, onDone: () -> Unit) {
    viewModel.deps.appPreferencesStore.clearHistory()
    viewModel.deps.serverRepository.clearServerId()
    onDone()
}
