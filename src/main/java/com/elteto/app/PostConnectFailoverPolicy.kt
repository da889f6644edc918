/*
 * Decides whether a VPN disconnect should fail over and, if so, which server to try next.
 * nextServer filters out failed, locked, offline or protocol-less servers and prefers the
 * requested exit country. The object keeps no state, so its calls need no particular order.
 */
package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.VpnDisconnectClassification
import com.elteto.core.model.isFreeShared
import com.elteto.core.model.isOnline
import com.elteto.core.model.preferredAndroidProtocol

// Picks which server (partition) should be tried next automatically.
internal object PostConnectFailoverPolicy {
    fun nextInPartition(
        servers: List<GroupedServer>,
        currentServerId: String,
        excludedServerIds: Set<String>,
        recentlyFailedNodeIds: Set<String>,
        preferredProtocol: String?,
        currentPartitionKey: String? = null,
    ): GroupedServer? {
        // Passes every argument through unchanged to nextInPartitionImpl.
        return nextInPartitionImpl(
            servers,
            currentServerId,
            excludedServerIds,
            recentlyFailedNodeIds,
            preferredProtocol,
            currentPartitionKey,
        )
    }

    fun nextServer(
        servers: List<GroupedServer>,
        failedServerIds: Set<String>,
        failedNodeIds: Set<String> = emptySet(),
        preferredProtocol: String?,
        requiredFreeShared: Boolean? = null,
        preferredCountryCode: String? = null,
        allowCrossCountryFallback: Boolean = true,
    ): GroupedServer? {
        val candidates = servers.filter { server ->
            val preferredNode = server.preferredAndroidProtocol(preferredProtocol)
            // Both the server id and its preferred node's id must be unfailed; a null
            // requiredFreeShared skips the free-shared check, and servers with no node for the
            // preferred protocol are dropped.
            server.id !in failedServerIds &&
                preferredNode?.nodeId !in failedNodeIds &&
                !server.locked &&
                server.isOnline &&
                (requiredFreeShared == null || server.isFreeShared == requiredFreeShared) &&
                preferredNode != null
        }
        // Blank or whitespace-only codes count as no preference, so no country match is possible
        // and the result rests entirely on the cross-country fallback flag.
        val preferredCountry = preferredCountryCode?.trim()?.takeIf(String::isNotEmpty)
        // Matching is case-insensitive, so "de" matches a server whose exit code is "DE"; with no
        // match, the first candidate is returned only when fallback is allowed, otherwise null.
        return candidates.firstOrNull { server ->
            preferredCountry?.equals(server.exitCountryCode(), ignoreCase = true) == true
        } ?: candidates.firstOrNull().takeIf { allowCrossCountryFallback }
    }

    /**
     * Transient and unknown failures fail over; configuration failures fail over unless
     * caused by a missing permission. User-initiated, traffic-exhaustion and device-limit
     * stops never fail over.
     */
    fun shouldFailoverVpnFailure(
        classification: VpnDisconnectClassification,
        reason: String,
    ): Boolean = when (classification) {
        VpnDisconnectClassification.TRANSIENT_FAILURE,
        VpnDisconnectClassification.UNKNOWN -> true
        // Only a reason containing "permission" in any case, such as "Permission denied",
        // suppresses failover here.
        VpnDisconnectClassification.CONFIGURATION_FAILURE -> !reason.contains(
            "permission",
            ignoreCase = true,
        )
        VpnDisconnectClassification.USER_INITIATED,
        VpnDisconnectClassification.TRAFFIC_EXHAUSTION,
        VpnDisconnectClassification.DEVICE_LIMIT_FORCED_STOP -> false
    }
}

/** Country code of the display location, falling back to the server's country. */
private fun GroupedServer.exitCountryCode(): String? =
    display?.location?.countryCode?.trim()?.takeIf(String::isNotEmpty)
        ?: country.trim().takeIf(String::isNotEmpty)
