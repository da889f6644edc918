/*
 * Resolves a node for the server and protocol entry on the resolver's io dispatcher, suspending
 * until it returns.
 */
package app.session2

import app.model.GroupedServer
import app.model.ServerProtocolEntry
import kotlinx.coroutines.withContext

suspend fun SessionViewModel.serviceStop(entry: ServerProtocolEntry, server: GroupedServer): Any? {
    val resolver = repository.nodeResolver
    return withContext(resolver.dispatchers.io) {
        resolver.resolveNode(server, entry)
    }
}
