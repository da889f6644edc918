/*
 * Holds the serializable grouped-server state and decides whether a connection to one server may
 * start, based on that server's display category and schema version, the network access policy,
 * and a caller-supplied flag for free shared nodes.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Snapshot of the full grouped server list.
 */
@Serializable
data class GroupedServerSnapshot(
    val servers: List<GroupedServer> = emptyList(),
    val networkAccess: NetworkAccess = NetworkAccess(),
    val autoConnect: SharedNodeAutoConnect? = null,
    val acceptanceSession: SharedNodeAcceptanceSession? = null,
    val autoSelect: AutoSelectPlan? = null,
) {
    fun canStartConnection(
        server: GroupedServer,
        freeSharedNodesEnabled: Boolean,
    ): Boolean {
        val display = server.display
        val kind = display?.category
        // True only when a display exists and its schema version is exactly 1; every non-null
        // category below requires this.
        val sharedV1 = display != null && display.schemaVersion == 1

        fun servicePolicyPermitsSharedControls(): Boolean {
            val mode = networkAccess.mode
            // Shared controls need access allowed and a mode of either "full" or "shared_only".
            return networkAccess.allowed && mode in setOf("full", "shared_only")
        }

        // Independent nodes need mode "full" specifically, so "shared_only" rejects both
        // independent categories.
        fun independentNodesUsable(): Boolean = networkAccess.allowed &&
            networkAccess.mode == "full" &&
            networkAccess.independentNodesAllowed

        return when (kind) {
            null -> {
                // A category-less display with a schema version other than 1 always blocks.
                if (display != null && !sharedV1) {
                    false
                } else {
                    // Only unrecognized modes consult the lock flag: mode "x" with locked=false
                    // permits, while "full" ignores locked entirely.
                    when (networkAccess.mode) {
                        "denied" -> false
                        "full" -> networkAccess.allowed && networkAccess.independentNodesAllowed
                        "shared_only" -> false
                        else -> !server.locked
                    }
                }
            }
            "free_shared" -> freeSharedNodesEnabled &&
                sharedV1 &&
                networkAccess.sharedNodesAllowed &&
                servicePolicyPermitsSharedControls()
            "independent_free", "independent_pro" ->
                sharedV1 && independentNodesUsable()
            else -> false
        }
    }
}
