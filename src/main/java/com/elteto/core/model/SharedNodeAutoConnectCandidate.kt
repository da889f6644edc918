package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SharedNodeAutoConnectCandidate(
    val nodeId: String,
    val countryCode: String,
    val displayIndex: Int,
    val displayName: String,
) {
    /**
     * Fixed values here (status "online", port 0, empty city and host) are placeholders rather
     * than measurements. The id is prefixed ("auto-connect:n42" for nodeId "n42"), while the vless
     * entry keeps the raw nodeId. fullName joins country and name, e.g. "DE · Node 3".
     */
    fun toTransientGroupedServer(): GroupedServer {
        return GroupedServer(
            id = "auto-connect:$nodeId",
            name = displayName,
            country = countryCode,
            city = "",
            host = "",
            status = "online",
            display = ServerDisplay(
                schemaVersion = 1,
                category = SERVER_CATEGORY_FREE_SHARED,
                accessLevel = "free",
                location = ServerDisplayLocation(
                    countryCode = countryCode,
                    precision = "country",
                    primaryText = countryCode,
                ),
                naming = ServerDisplayNaming(
                    prefix = "Shared",
                    index = displayIndex,
                    indexKind = "selection_slot",
                    shortName = displayName,
                    fullName = "$countryCode · $displayName",
                ),
            ),
            protocols = listOf(
                ServerProtocolEntry(
                    protocol = "vless",
                    nodeId = nodeId,
                    port = 0,
                    status = "online",
                ),
            ),
        )
    }
}
