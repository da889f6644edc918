/*
 * Narrows a server snapshot to the items the client can show. Each item needs at least one
 * supported route, and "free_shared" items also need schema version 1 plus every access condition,
 * which also decides whether autoConnect is kept.
 */
package app.main

import app.model.GroupedServerSnapshot
import app.model.RouteHelper

fun GroupedServerSnapshot.filterVisibleItems(
    includeFreeShared: Boolean,
): GroupedServerSnapshot {
    val access = networkAccess
    val freeSharedAllowed = includeFreeShared &&
            access.allowed &&
            access.sharedNodesAllowed &&
            access.mode in listOf("full", "shared_only")
    val filteredServers = servers.filter { item ->
        (!(item.display?.category == "free_shared" && (!freeSharedAllowed || item.display?.schemaVersion != 1))) &&
            RouteHelper.filterSupported(item).isNotEmpty()
    }
    return copy(
        servers = filteredServers,
        autoConnect = if (freeSharedAllowed) autoConnect else null,
    )
}
