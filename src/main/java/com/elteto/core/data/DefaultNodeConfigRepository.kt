/*
 * Fetches one node's connection config from the backend and turns the outcome into a
 * NodeProvisioningResult instead of throwing. The request runs on the IO dispatcher under a
 * timeout. A usable response becomes Ready, while timeouts, HTTP status codes and backend error
 * codes map to specific failure variants. Only cancellation that is not a timeout escapes to the
 * caller.
 */
package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.NodeProvisioningResult
import com.elteto.core.model.ServerProtocolEntry
import com.elteto.core.network.BackendApiException
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.toBackendApiException
import com.elteto.core.network.toDomain

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

import retrofit2.HttpException

/**
 * The timeout covers only the network call and defaults to 12 seconds.
 */
class DefaultNodeConfigRepository(
    val apiService: EltetoApiService,
    private val dispatchers: AppDispatchers = AppDispatchers(),
    private val requestTimeoutMillis: Long = 12_000L,
) : NodeConfigRepository {

    override suspend fun fetchNodeConfig(
        server: GroupedServer,
        protocolEntry: ServerProtocolEntry,
    ): NodeProvisioningResult = withContext(dispatchers.io) {
        runCatching {
            // TimeoutCancellationException is itself a CancellationException, so the failure
            // branch tests it before rethrowing other cancellations; otherwise a timeout would
            // propagate instead of becoming ProvisioningFailed.
            withTimeout(requestTimeoutMillis) {
                apiService.getServerConfig(nodeId = protocolEntry.nodeId)
            }
        }.fold(
            onSuccess = { response ->
                response?.toDomain(server = server, protocolEntry = protocolEntry)?.let(NodeProvisioningResult::Ready)
                    ?: NodeProvisioningResult.ProvisioningFailed("Backend returned incomplete node config.")
            },
            onFailure = { throwable ->
                when (throwable) {
                    is TimeoutCancellationException ->
                        NodeProvisioningResult.ProvisioningFailed("Node config request timed out.")

                    is CancellationException -> throw throwable
                    is HttpException -> when (throwable.code()) {
                        // If toBackendApiException gives something other than a
                        // BackendApiException, the cast yields null and a 403 falls through to
                        // UpgradeRequired.
                        403 -> {
                            val backendError = throwable.toBackendApiException() as? BackendApiException
                            when {
                                backendError?.error == "traffic_exceeded" -> NodeProvisioningResult.TrafficExceeded
                                // Throttling is recognised in either the code or the error field,
                                // so a body whose error is FAIR_USE_THROTTLED and which has no
                                // code still gives FairUseThrottled.
                                backendError?.code == "FAIR_USE_THROTTLED" ||
                                    backendError?.error == "FAIR_USE_THROTTLED" ->
                                    NodeProvisioningResult.FairUseThrottled
                                else -> NodeProvisioningResult.UpgradeRequired
                            }
                        }
                        404 -> NodeProvisioningResult.NodeUnavailable
                        503 -> {
                            val backendError = throwable.toBackendApiException() as? BackendApiException
                            // Other 503s fall back to ProvisioningFailed with the HTTP exception's
                            // message.
                            if (backendError?.code == "EXTERNAL_NODE_OFFLINE") {
                                NodeProvisioningResult.ExternalNodeOffline
                            } else {
                                NodeProvisioningResult.ProvisioningFailed(throwable.message)
                            }
                        }
                        else -> NodeProvisioningResult.ProvisioningFailed(throwable.message)
                    }
                    else -> NodeProvisioningResult.ProvisioningFailed(throwable.message)
                }
            },
        )
    }
}
