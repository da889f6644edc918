/*
 * Converts failure information into EvidenceResult values: a direct mapping from FailureReason and
 * a text classifier for disconnect reasons.
 */
package app.session2

import app.model.DisconnectClassification
import app.model.EvidenceResult
import app.model.FailureReason

object FailureClassifier {
    private val handshakeMarkers =
        listOf("reality handshake", "vless handshake")

    internal fun toFailureKind(reason: FailureReason?): EvidenceResult =
        when (reason) {
            FailureReason.TCP_TIMEOUT -> EvidenceResult.TCP_TIMEOUT
            FailureReason.REALITY_HANDSHAKE -> EvidenceResult.REALITY_HANDSHAKE_FAILED
            // A missing reason is treated as a failed HTTPS probe.
            null -> EvidenceResult.HTTPS_PROBE_FAILED
        }

    private val tunnelStopMarkers =
        listOf("permission revoked", "system stop", "system stopped", "cancelled", "canceled")

    internal fun classify(
        reason: String,
        classification: DisconnectClassification,
    ): EvidenceResult {
        // All markers are lowercase, so matching ignores the case of the reason.
        val normalized = reason.lowercase()
        // A user-initiated disconnect wins regardless of the reason text.
        if (classification == DisconnectClassification.USER_INITIATED) return EvidenceResult.TUNNEL_STOPPED
        if (tunnelStopMarkers.any(normalized::contains)) return EvidenceResult.TUNNEL_STOPPED
        // Both a TCP phrase and a timeout phrase are needed: "dial tcp ...: i/o timeout" matches,
        // "tls handshake timeout" does not.
        val tcpTimeout =
            (normalized.contains("dial tcp") || normalized.contains("tcp connect")) &&
                (normalized.contains("timeout") || normalized.contains("timed out"))
        // Checks run in order, so "cancelled: dial tcp timed out" is TUNNEL_STOPPED, not
        // TCP_TIMEOUT.
        if (tcpTimeout) return EvidenceResult.TCP_TIMEOUT
        if (handshakeMarkers.any(normalized::contains)) return EvidenceResult.REALITY_HANDSHAKE_FAILED
        return EvidenceResult.UNKNOWN
    }

    /**
     * True only when both flags are false.
     */
    internal fun neitherSet(first: Boolean, second: Boolean): Boolean = !first && !second
}
