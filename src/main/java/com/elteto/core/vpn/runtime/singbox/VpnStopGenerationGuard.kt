/*
 * Decides whether a stop request may act, by matching its generation against the active runtime's
 * or the binding's.
 */
package com.elteto.core.vpn.runtime.singbox

internal object VpnStopGenerationGuard {
    fun ownsStop(
        requestGeneration: Long?,
        runningGeneration: Long?,
        bindingGeneration: Long?,
        runtimeActive: Boolean,
    ): Boolean {
        // Null means an unscoped stop that always owns; zero or negative never owns.
        if (requestGeneration == null) return true
        if (requestGeneration <= 0L) return false
        return (runtimeActive && requestGeneration == runningGeneration) ||
            requestGeneration == bindingGeneration
    }
}
