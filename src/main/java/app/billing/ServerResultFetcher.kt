/*
 * Deletes a dedicated node by id and converts the returned node, if any, to server info.
 */
package app.billing

import app.network.dto.toServerInfo

suspend fun DedicatedNodeService.serverResultFetcher(id: String): ServerInfo? =
    api.deleteDedicatedNode(id).node?.toServerInfo()
