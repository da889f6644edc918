/*
 * Tries each built-in API base URL in list order, checking for cancellation before every ping, and
 * returns true at the first reachable one.
 */
package com.elteto.app

import com.elteto.core.network.ELTETO_BUILT_IN_API_BASE_URL_CANDIDATES
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

internal class ConnectionNetworkReachabilityCheck(private val container: AppContainer) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        ELTETO_BUILT_IN_API_BASE_URL_CANDIDATES.forEach { endpoint ->
            coroutineContext.ensureActive()
            if (container.bootstrapPingClient.isReachable(endpoint.baseUrl)) return true
        }
        // An empty or wholly unreachable list gives false.
        return false
    }
}
