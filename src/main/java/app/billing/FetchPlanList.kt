/*
 * Sends the given per-server latency list, null entries included, as one
 * ServerLatencyReportRequestDto and returns the call's result.
 */
package app.billing

import app.network.dto.ClientApi
import app.network.dto.ServerLatencyReportRequestDto

private class FetchPlanList(
    private val client: ClientApi,
    private val serverLatencyMs: ArrayList<ServerLatencyDto?>,
) {
    suspend operator fun invoke() =
        client.submitServerLatency(
            ServerLatencyReportRequestDto(serverLatencyMs),
        )
}
