/*
 * Picks an OkHttp client for each request by probe flag and endpoint replay policy, then wraps the
 * request with recovery and boost delivery context before creating the call.
 */
package com.elteto.core.network

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

internal class EndpointPolicyCallFactory(
    private val clients: EndpointPolicyClients,
) : Call.Factory {
    override fun newCall(request: Request): Call {
        val client = when {
            request.isOneTimeSharedNodeProbe() -> {
                // Idle pooled connections are evicted first so the probe does not pick up one left
                // by earlier calls.
                clients.oneTimeProbe.connectionPool.evictAll()
                clients.oneTimeProbe
            }
            request.endpointContract().replayPolicy == EndpointReplayPolicy.NEVER -> {
                clients.neverReplay
            }
            else -> clients.default
        }
        val enriched = BoostDeliveryRequestContext.capture(
            ConnectionRecoveryRequestContext.capture(request),
        )
        return client.newCall(enriched)
    }
}
