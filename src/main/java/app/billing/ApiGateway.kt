/*
 * Bundles the client API and dispatchers that SearchPageFetcher and ValueWriter read their API
 * from.
 */
package app.billing

import app.network.dto.ClientApi
import net.alletec.AppDispatchers

class ApiGateway(
    val api: ClientApi,
    val dispatchers: AppDispatchers
)
