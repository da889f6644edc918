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
     * Fixed values here (status "online", signalStrength 0, empty flag backgrounds) are
     * placeholders rather than measurements. The id is prefixed ("auto-connect:n42" for nodeId
     * "n42"), while the vless entry keeps the raw nodeId as serverId. operatorName joins country
     * and name, e.g. "DE · Node 3".
     */
    fun toTransientGroupedServer(): GroupedServer {
        return GroupedServer(
            id = "auto-connect:$nodeId",
            friendlyName = displayName,
            flagEmoji = countryCode,
            flagBg1 = "",
            flagBg2 = "",
            status = "online",
            display = ServerDisplay(
                schemaVersion = 1,
                tierBadge = "free_shared",
                supportMode = "shared",
                accessTier = "free",
                networkStatus = "free_shared_nodes",
                location = ServerDisplayLocation(
                    countryCode = countryCode,
                    countryLabel = null,
                    precision = "country",
                    locationLabel = countryCode,
                ),
                naming = ServerDisplayNaming(
                    pool = "Shared",
                    index = displayIndex,
                    nameSource = "selection_slot",
                    backendName = displayName,
                    operatorName = "$countryCode · $displayName",
                ),
            ),
            protocolEntries = listOf(
                ServerProtocolEntry(
                    protocol = "vless",
                    serverId = nodeId,
                    signalStrength = 0,
                    status = "online",
                ),
            ),
        )
    }
}
