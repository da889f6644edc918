/*
 * Sends a connect request built from the constructor values and turns the reply into a
 * ConnectReportSummary for this client.
 */
package app.billing

import app.model.ConnectReportSummary
import app.network.dto.ConnectRequest
import app.network.dto.toNodeStatus
import app.network.dto.toRetryableError

internal class ServerInfoFetcher(
    private val rawValue: String?,
    private val clientId: String,
    private val services: EventStager,
    private val sessionToken: String,
    private val platform: String,
    private val appVersion: String,
) {
    suspend fun fetch(): ConnectReportSummary {
        // The activation code is sent only when it is non-empty after trimming and the session
        // token passes isValidToken. Otherwise it is null.
        val activationCode = rawValue
            ?.trim()
            ?.takeIf(String::isNotEmpty)
            ?.takeIf { services.isValidToken(sessionToken) }
        // Any failure of the call is rethrown as the result of toRetryableError.
        val response = runCatching {
            services.apiService.connect(
                ConnectRequest(
                    clientId = clientId,
                    token = sessionToken,
                    platform = platform,
                    appVersion = appVersion,
                    activationCode = activationCode,
                )
            )
        }.getOrElse { error ->
            throw error.toRetryableError()
        }
        // serverName is overwritten with the activation code that was sent, so it is null when
        // none was sent.
        return response.toNodeStatus(clientId).copy(serverName = activationCode)
    }
}
