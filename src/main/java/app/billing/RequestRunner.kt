/*
 * Fetches the node configuration for the entry's node id, using the cached holder's value as
 * ClientApi.
 */
package app.billing

import app.datastore.CachedDeferred
import app.network.dto.ClientApi
import app.model.ServerProtocolEntry

internal class RequestRunner(
    private val holder: CachedDeferred,
    private val request: ServerProtocolEntry,
) {
    suspend fun run() = (holder.value as ClientApi).getNodeConfig(request.nodeId)
}
