package com.elteto.core.vpn.api

/**
 * Outcome of a routing reload sent to the running tunnel.
 */
sealed interface VpnReloadResult {
    data object Ok : VpnReloadResult

    data class Failed(val reason: String) : VpnReloadResult
}
