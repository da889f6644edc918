/*
 * Narrows a snapshot to the servers that may be shown. A free_shared entry needs the flag, display
 * schema version 1 and network access that allows shared nodes in full or shared_only mode.
 * filterAndroidSupportedServers then runs on what is left.
 */
@file:JvmName("ServerRepositoryKt")

package com.elteto.core.data

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.GroupedServerSnapshot
import com.elteto.core.model.filterAndroidSupportedServers

private const val TAG = "EltetoServers"

internal fun GroupedServerSnapshot.withVisibleSupportedServers(freeSharedNodesEnabled: Boolean): GroupedServerSnapshot {
    val visibleServers = servers
        .filter { server: GroupedServer ->
            val category = server.display?.category
            // A free_shared server with schemaVersion 2 is dropped even with the flag on, while
            // any other category, including a null display, always passes this filter.
            category != "free_shared" || (
                freeSharedNodesEnabled &&
                    server.display?.schemaVersion == 1 &&
                    networkAccess.allowed &&
                    networkAccess.sharedNodesAllowed &&
                    networkAccess.mode in setOf("full", "shared_only")
                )
        }
        .filterAndroidSupportedServers()
    // autoConnect uses the same access test without the category check, so it becomes null
    // whenever the flag is off.
    val visibleAutoConnect = autoConnect
        .takeIf { freeSharedNodesEnabled && networkAccess.allowed && networkAccess.sharedNodesAllowed && networkAccess.mode in setOf("full", "shared_only") }
    return copy(servers = visibleServers, autoConnect = visibleAutoConnect)
}
