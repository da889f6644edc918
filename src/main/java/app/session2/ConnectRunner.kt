package app.session2

import app.model.GroupedServer
import app.model.ServerProtocolEntry
import kotlinx.coroutines.withContext

/**
 * Loads the node configuration for a server and protocol on the
 * repository's IO dispatcher.
 */
private class ConnectRunner(
        private val owner: TunnelController,
        private val server: GroupedServer,
        private val protocol: ServerProtocolEntry
    ) {
        suspend fun run(): Result<NodeConfig> {
            val repository = owner.appContext.nodeConfigRepository
            // Loading runs on the repository's IO dispatcher, and its Result is returned unchanged
            // to the caller.
            return withContext(repository.dispatchers.io) {
                repository.loadConfig(server = server, selection = protocol)
            }
        }
    }
