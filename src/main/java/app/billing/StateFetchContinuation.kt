/*
 * Calls pingServers on the client API and returns only its servers list.
 */
package app.billing

import app.network.dto.ClientApi

suspend fun fetchPingServers(client: ClientApi) = client.pingServers().servers
