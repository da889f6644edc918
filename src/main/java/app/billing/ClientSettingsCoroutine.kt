/*
 * Fetches growth status from the adapter's ClientApi target as a route config.
 */
package app.billing

import app.network.dto.ClientApi
import app.network.dto.toRouteConfig
import app.session2.ConnectionAdapter

suspend fun fetchClientSettings(api: ConnectionAdapter) =
    (api.target as ClientApi).getGrowthStatus().toRouteConfig()
