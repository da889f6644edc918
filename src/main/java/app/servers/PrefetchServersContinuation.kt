/*
 * Restores saved passive latency data from the latency repository's store.
 */
package app.servers

private suspend fun PrefetchServersContinuation(owner: ServerListViewModel) {
    owner.deps.passiveServerLatencyRepository.restoreFromStore()
}
