/*
 * Holds helpers for picking servers. Two helpers build normalized city and country labels. One
 * filters a server down to a usable, unused route node. One checks a plan's pool against the
 * server's route kind. A list holds the escalating reconnect timeouts.
 */
package app.session2

import app.model.isFreeSharedRoute
import app.model.isOnlineRoute
import app.model.selectRoute
import java.util.LinkedHashSet

object ServerUtils {
    /**
     * Prefers the display location's city and falls back to `server.city`. Blank input gives null,
     * and " Paris " becomes "paris".
     */
    fun lowerCaseLabel(server: app.model.GroupedServer): String? {
        val raw = server.display?.location?.city ?: server.city
        return raw.trim().ifEmpty { null }?.lowercase()
    }
    /**
     * Like the city label, but uppercased: " de " gives "DE".
     */
    fun upperCaseLabel(server: app.model.GroupedServer): String? {
        val raw = server.display?.location?.countryCode ?: server.country
        return raw.trim().ifEmpty { null }?.uppercase()
    }

    /**
     * Returns the selected route's node id only when every check passes, in order. The route must
     * exist, must not be WireGuard, and must carry the user's source label. The server must not be
     * in `tempName` or locked, and its route must be online.
     */
    fun findAvailableName(
        server: app.model.GroupedServer,
        currentUserSource: String,
        tempName: LinkedHashSet<String>,
        tempUsedNodes:Set<String>,
        getNodeId: String,
        vNat: Boolean
    ): String? {
        val route = selectRoute(getNodeId, server) ?: return null
        if (route.protocol.equals("wireguard", ignoreCase = true)) return null
        if (NetworkLabels.sourceLabel(server) != currentUserSource) return null
        if (server.id in tempName || server.locked) return null
        if (!server.isOnlineRoute()) return null
        val nodeId = route.nodeId
        // When `vNat` is true, a node already in `tempUsedNodes` may be handed out again.
        if (!vNat && nodeId in tempUsedNodes) return null
        return nodeId
    }

    /**
     * A free shared route needs pool "free_shared", and any other server needs "independent", so
     * any other pool value is always rejected.
     */
    fun isPlanAllowed(
        plan: app.model.AutoSelectPlan,
        server: app.model.GroupedServer
    ): Boolean = if (server.isFreeSharedRoute()) plan.pool == "free_shared" else plan.pool == "independent"

    /**
     * Four delays of 30 s, 1 min, 2 min and 5 min.
     */
    val reconnectTimeoutsMs = listOf(30_000L, 60_000L, 120_000L, 300_000L)
}
