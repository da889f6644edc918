/*
 * Loads the dedicated node list from the source's client and converts it.
 */
package app.billing

import app.network.dto.toServerInfo

internal class ResultCollector(private val source: RemoteSource) {
    suspend operator fun invoke(): DedicatedNodeList {
        val response = source.client.getDedicatedNodes()
        // A null node list becomes empty, nodes that fail conversion are dropped, and a blank
        // promoUntil becomes null.
        return DedicatedNodeList(
            nodes = response.nodes.orEmpty().mapNotNull { node -> node.toServerInfo() },
            promoUntil = response.promoUntil
                ?.trim()
                ?.takeIf { it.isNotEmpty() },
        )
    }
}
