/*
 * Serializable shared-node candidate that converts into a GroupedServer for automatic connection.
 * The conversion builds a server with one tunnel, marks it as a free shared node, and fills its
 * display location and naming from the candidate's fields.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class SharedNodeAutoConnectCandidate(
    val nodeId: String,
    val countryCode: String,
    val displayIndex: Int,
    val displayName: String
) {
    companion object;

    /**
     * The id gets an auto-connect: prefix, so node n1 becomes auto-connect:n1. The city stays
     * empty, and the node id is reused as the tunnel's protocol value.
     */
    fun toAutoConnectConfig(): GroupedServer {
        // Naming stores the display name in the city slot and sorts by country, then name; for
        // example, DE and Berlin give "DE · Berlin".
        return GroupedServer(
            id = "auto-connect:$nodeId",
            displayName = displayName,
            countryCode = countryCode,
            city = "",
            tunnels = listOf(
                ServerProtocolEntry(
                    protocol = nodeId
                )
            ),
            display = ServerDisplay(
                visibleInFreeList = 1,
                nodeGroup = "free_shared",
                tier = "shared",
                entitlement = "free",
                autoConnectPool = "free_shared_nodes",
                protectionPolicy = null,
                location = ServerDisplayLocation(
                    countryCode,
                    null,
                    null,
                    "country",
                    countryCode
                ),
                naming = Naming(
                    namePrefix = "Shared",
                    nameSource = "selection_slot",
                    city = displayName,
                    sortKey = "$countryCode · $displayName",
                    index = displayIndex
                )
            )
        )
    }
}
