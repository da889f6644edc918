package com.elteto.app

import com.elteto.core.model.SharedNodeFailureStage
import com.elteto.core.storage.IndependentNodeObservation
import java.util.UUID

/**
 * Pure decisions for reporting independent node observations (a user's own
 * tunnel failures); everything here is plain JVM logic.
 *
 *  - only hard failures are eligible: TCP timeout, REALITY handshake or HTTPS
 *    probe failure. A tunnel stop or unknown stage is not reported;
 *  - never Shared Tunnel nodes;
 *  - only when the device is online.
 */
internal object IndependentNodeObservationPolicy {
    /** Phase of a failure during the initial connect. */
    const val PHASE_INITIAL_CONNECT = "initial_connect"

    /** Phase of a mid-session stall. */
    const val PHASE_IN_SESSION_STALL = "in_session_stall"

    /**
     * True when this failure stage represents a hard node verdict. A tunnel
     * stop or an unknown stage is not strong enough.
     */
    fun isHardFailure(stage: SharedNodeFailureStage): Boolean = when (stage) {
        // No else branch, so a new stage fails to compile until it is classified here.
        SharedNodeFailureStage.TCP_TIMEOUT,
        SharedNodeFailureStage.REALITY_HANDSHAKE_FAILED,
        SharedNodeFailureStage.HTTPS_PROBE_FAILED,
        -> true
        SharedNodeFailureStage.TUNNEL_STOPPED,
        SharedNodeFailureStage.UNKNOWN,
        -> false
    }

    /**
     * Decide whether to send a report for a per-node failure. Pure:
     * callers pass the flags computed from live state.
     *
     * - [deviceOnline]: false → skip.
     * - [sharedProbeStaged]: true → skip.
     * - [serverCategory] "free_shared" → never report Shared Tunnel nodes.
     */
    fun shouldReport(
        stage: SharedNodeFailureStage,
        serverCategory: String?,
        deviceOnline: Boolean,
        sharedProbeStaged: Boolean,
    ): Boolean {
        // Soft stages return first; a report needs every guard below to pass.
        if (!isHardFailure(stage)) return false
        if (!deviceOnline) return false
        if (sharedProbeStaged) return false
        // Exact, case-sensitive match; a null or other category is still reported.
        if (serverCategory == "free_shared") return false
        return true
    }

    /**
     * Build the wire shape. [eventId] is a fresh UUID unless the caller passes
     * its own. [connectionId] is kept only for a non-blank in-session stall.
     */
    fun build(
        nodeId: String,
        stage: SharedNodeFailureStage,
        phase: String,
        occurredAtMillis: Long,
        connectionId: String?,
        deviceId: String?,
        eventId: String = UUID.randomUUID().toString(),
    ): IndependentNodeObservation {
        // For phase initial_connect or a blank id such as " ", connectionId becomes null.
        return IndependentNodeObservation(
            eventId = eventId,
            nodeId = nodeId,
            deviceId = deviceId,
            failureStage = stage.wireValue,
            phase = phase,
            occurredAtMillis = occurredAtMillis,
            connectionId = connectionId?.takeIf { phase == PHASE_IN_SESSION_STALL && it.isNotBlank() },
        )
    }
}
