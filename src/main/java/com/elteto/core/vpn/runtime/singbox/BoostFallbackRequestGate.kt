/*
 * Runs a fallback action only when a request names a node and a positive generation that both
 * equal the current ones; incomplete or stale requests are dropped silently.
 */
package com.elteto.core.vpn.runtime.singbox

object BoostFallbackRequestGate {
    fun dispatch(
        requestedNodeId: String?,
        requestedGeneration: Long?,
        currentNodeId: String?,
        currentGeneration: Long?,
        fallback: () -> Unit,
    ) {
        if (requestedNodeId.isNullOrBlank() ||
            requestedGeneration == null ||
            requestedGeneration <= 0L
        ) {
            return
        }
        // Example: requested ("n1", 3) against current ("n1", 3) runs fallback; against current
        // ("n1", 4) it does nothing.
        if (requestedNodeId == currentNodeId && requestedGeneration == currentGeneration) {
            fallback()
        }
    }
}
