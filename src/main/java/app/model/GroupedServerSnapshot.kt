/*
 * Holds a decoded server list with network access rules and optional auto-connect, acceptance and
 * auto-select state, and decides per server whether those rules allow it.
 */
package app.model

@kotlinx.serialization.Serializable
data class GroupedServerSnapshot(
    val servers: List<GroupedServer> = emptyList(),
    val networkAccess: NetworkAccess = NetworkAccess(),
    val autoConnect: SharedNodeAutoConnect? = null,
    val acceptanceSession: SharedNodeAcceptanceSession? = null,
    val autoSelect: AutoSelectPlan? = null,
) {
    fun isServerAllowed(
        server: GroupedServer,
        hasPendingSharedAcceptance: Boolean,
    ): Boolean {
        val category = server.display?.category
        val hasSharedNodesContract =
            server.display?.schemaVersion == 1
        // A free_shared server needs every gate at once: overall access, a pending shared
        // acceptance, display schema version 1, shared nodes allowed, and mode full or
        // shared_only.
        if (category == "free_shared") {
            return networkAccess.allowed &&
                hasPendingSharedAcceptance &&
                hasSharedNodesContract &&
                networkAccess.sharedNodesAllowed &&
                networkAccess.mode in listOf("full", "shared_only")
        }
        // Any other server whose display data has a schema version other than 1 is refused before
        // its category is checked. For example, dedicated with schemaVersion 2 gives false.
        if (server.display != null && !hasSharedNodesContract) return false
        return when (category) {
            // Without a category, the network access mode decides.
            null -> when (networkAccess.mode) {
                "full" -> networkAccess.allowed && networkAccess.independentNodesAllowed
                "shared_only", "denied" -> false
                else -> !server.locked
            }
            "independent_pro",
            "independent_free",
            "dedicated",
            -> networkAccess.allowed &&
                networkAccess.mode == "full" &&
                networkAccess.independentNodesAllowed
            else -> false
        }
    }
}
