/*
 * Turns failure flags or VPN classifications into a DisconnectReason; the first matching branch
 * wins.
 */
package com.elteto.app

import com.elteto.core.model.DisconnectReason
import com.elteto.core.model.VpnDisconnectClassification

internal object DisconnectReasonPolicy {
    fun forFailure(
        cancelled: Boolean,
        trafficExceeded: Boolean,
        unauthorized: Boolean,
    ): DisconnectReason = when {
        // cancelled=true with trafficExceeded=true still yields USER; OTHER comes only when all
        // three are false.
        cancelled -> DisconnectReason.USER
        trafficExceeded -> DisconnectReason.QUOTA_EXCEEDED
        unauthorized -> DisconnectReason.SESSION_EXPIRED
        else -> DisconnectReason.OTHER
    }

    fun forVpnFailure(
        classification: VpnDisconnectClassification,
        reason: String?,
    ): DisconnectReason = when {
        classification == VpnDisconnectClassification.USER_INITIATED -> DisconnectReason.USER
        classification == VpnDisconnectClassification.TRAFFIC_EXHAUSTION -> DisconnectReason.QUOTA_EXCEEDED
        // The match ignores case and is reached only for other classifications; a null reason
        // gives OTHER.
        reason?.contains("permission revoked", ignoreCase = true) == true -> DisconnectReason.SYSTEM_REVOKED
        else -> DisconnectReason.OTHER
    }
}
