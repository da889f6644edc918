package app.billing

import app.network.dto.ClientApi
import app.network.dto.toRemoteConfig
import app.session2.ConnectionAdapter

/**
 * Throws ClassCastException unless the adapter's target is a ClientApi.
 */
suspend fun lookupServer(api: ConnectionAdapter, id: String) =
    (api.target as ClientApi).claimReactivationOffer(id).toRemoteConfig()
