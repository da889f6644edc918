/*
 * Posts a shared node probe to the endpoint carried in the probe credentials and reduces the reply
 * to accepted and verified flags. Any failure of the post is rethrown after conversion by
 * toRetryableError, so callers see the mapped error rather than the original one.
 */
package app.billing

import app.core.EventStager
import app.model.SharedNodeProbeResult
import app.model.SharedNodeQualityProbe
import app.network.dto.SharedNodeProbeRequest
import app.network.dto.toRetryableError
import app.update.clamp

class SubmitWithTimeoutCoroutine(
    private val stager: EventStager,
    private val credentials: SharedNodeQualityProbe,
    private val platform: String,
    private val timeoutMillis: Int?
) {
    suspend operator fun invoke(): SharedNodeProbeResult {
        val endpoint = credentials.endpoint
        // The nullable timeout is passed through clamp with bounds 0 and 300000 and sent in the
        // openedAtEpochSeconds field.
        val request = SharedNodeProbeRequest(
            openedAtEpochSeconds = timeoutMillis.clamp(0, 300000),
            vpnConnectionIntentId = credentials.vpnConnectionIntentId,
            connectionId = credentials.connectionId,
            nodeId = credentials.nodeId,
            configFingerprint = credentials.configFingerprint,
            deviceId = platform
        )
        val response = try {
            stager.service.postToUrl(endpoint, request)
        } catch (error: Throwable) {
            throw error.toRetryableError()
        }
        // A null or false flag in the reply counts as false; only an explicit true is reported as
        // true.
        return SharedNodeProbeResult(
            accepted = response.accepted == true,
            verified = response.verified == true
        )
    }
}
