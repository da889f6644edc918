package app.servers

import app.storage.ToggleSetItemCoroutine
import kotlinx.coroutines.withContext

/**
 * Passes [serverId] to the preferences store on the store's dispatcher, unless a
 * listed server with that id passes [isFreeSharedRoute].
 */
internal suspend fun prefetchServer(viewModel: ServerListViewModel, serverId: String) {
    // A serverId that matches no listed server is still stored; only listed servers passing
    // isFreeSharedRoute are skipped.
    val server = viewModel.allServers.firstOrNull { it.id == serverId }
    if (server == null || !isFreeSharedRoute(server)) {
        val appPreferencesStore = viewModel.deps.appPreferencesStore
        withContext(
            appPreferencesStore.dispatcher,
            ToggleSetItemCoroutine(appPreferencesStore, serverId)
        )
    }
}
