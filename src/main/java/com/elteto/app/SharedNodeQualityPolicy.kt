/*
 * Maps VPN disconnect reasons and health-check transport failures onto shared-node failure stages,
 * and decides whether a disconnect should cancel validation. The VPN path lowercases the reason
 * text and matches it against marker substrings in a fixed priority order. The health path maps
 * the transport failure enum directly. All functions are stateless.
 */
package com.elteto.app

import com.elteto.core.model.SharedNodeFailureStage
import com.elteto.core.model.VpnDisconnectClassification
import com.elteto.core.model.VpnTransportFailure

internal object SharedNodeQualityPolicy {
    fun failureStageForVpnFailure(
        classification: VpnDisconnectClassification,
        reason: String,
    ): SharedNodeFailureStage {
        // A user-initiated disconnect always counts as a stopped tunnel, whatever the reason text
        // says.
        if (classification == VpnDisconnectClassification.USER_INITIATED) {
            return SharedNodeFailureStage.TUNNEL_STOPPED
        }
        val normalized = reason.lowercase()
        // Order matters. For example, "dial tcp: i/o timeout, cancelled" yields TUNNEL_STOPPED
        // because the stop markers are checked first, while the same text without "cancelled"
        // yields TCP_TIMEOUT.
        return when {
            TUNNEL_STOP_MARKERS.any { normalized.contains(it) } -> SharedNodeFailureStage.TUNNEL_STOPPED
            normalized.hasExplicitTcpTimeout() -> SharedNodeFailureStage.TCP_TIMEOUT
            REALITY_HANDSHAKE_MARKERS.any { normalized.contains(it) } -> SharedNodeFailureStage.REALITY_HANDSHAKE_FAILED
            else -> SharedNodeFailureStage.UNKNOWN
        }
    }

    fun failureStageForHealthFailure(transportFailure: VpnTransportFailure?): SharedNodeFailureStage = when (transportFailure) {
        VpnTransportFailure.TCP_TIMEOUT -> SharedNodeFailureStage.TCP_TIMEOUT
        VpnTransportFailure.REALITY_HANDSHAKE_FAILED -> SharedNodeFailureStage.REALITY_HANDSHAKE_FAILED
        null -> SharedNodeFailureStage.HTTPS_PROBE_FAILED
    }

    fun shouldCancelValidationOnDisconnected(
        internalFailoverDisconnectInProgress: Boolean,
        quickTestRunning: Boolean = false,
    ): Boolean = !internalFailoverDisconnectInProgress && !quickTestRunning

    private fun String.hasExplicitTcpTimeout(): Boolean =
        (contains("dial tcp") || contains("tcp connect")) && (contains("timeout") || contains("timed out"))

    private val REALITY_HANDSHAKE_MARKERS = listOf("reality handshake", "vless handshake")
    private val TUNNEL_STOP_MARKERS = listOf(
        "permission revoked",
        "system stop",
        "system stopped",
        "cancelled",
        "canceled",
    )
}
