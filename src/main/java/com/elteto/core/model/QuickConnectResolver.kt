/*
 * Picks a quick-connect target from a server snapshot by fixed priority: a non-shared server, then
 * the auto-connect plan, then a free shared server, else the paywall.
 */
package com.elteto.core.model

object QuickConnectResolver {
    fun resolve(
        snapshot: GroupedServerSnapshot,
        freeSharedNodesEnabled: Boolean,
        preferredProtocol: String?,
    ): QuickConnectTarget {
        // A candidate must be unlocked, online, have a usable protocol and pass the snapshot's
        // start check; list order decides which one is picked.
        val candidates = snapshot.servers.filter { server ->
            !server.locked &&
                server.isOnline &&
                server.preferredAndroidProtocol(preferredProtocol) != null &&
                snapshot.canStartConnection(server, freeSharedNodesEnabled)
        }

        candidates.firstOrNull { !it.isFreeShared }?.let {
            return QuickConnectTarget.Server(it)
        }

        val access = snapshot.networkAccess
        val sharedAllowed = freeSharedNodesEnabled &&
            access.sharedNodesAllowed &&
            (access.mode == "full" || access.mode == "shared_only")
        val autoConnect = snapshot.autoConnect
        // A plan with no candidates is skipped, so a single free shared server is tried next.
        if (sharedAllowed && autoConnect != null && autoConnect.candidates.isNotEmpty()) {
            return QuickConnectTarget.AutoConnectPlan(autoConnect)
        }

        candidates.firstOrNull { it.isFreeShared }?.let {
            return QuickConnectTarget.Server(it)
        }

        return QuickConnectTarget.Paywall
    }
}
