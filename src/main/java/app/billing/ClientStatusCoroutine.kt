/*
 * Fetches dedicated nodes through the adapter's ClientApi target, mapped to a dedicated-nodes
 * config.
 */
package app.billing

import app.network.dto.ClientApi
import app.network.dto.toDedicatedNodesConfig
import app.session2.ConnectionAdapter

suspend fun fetchClientStatus(api: ConnectionAdapter) =
    (api.target as ClientApi).getDedicatedNodes().toDedicatedNodesConfig()
