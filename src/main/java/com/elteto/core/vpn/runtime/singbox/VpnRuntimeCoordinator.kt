/*
 * Holds the process-wide VPN runtime state as StateFlows: connection state, traffic, last debug
 * config and the persisted session. Every mutation except traffic and debug-config updates takes
 * the object's monitor. beginStop opens a stop phase during which the session-changing calls do
 * nothing, and updateState accepts only Disconnecting. completeStop then publishes Disconnected
 * and sets stopConfirmed. stopConfirmed keeps Connected from being published until startSession or
 * clear resets it. A generation counter, bumped by startSession and clear, lets callers detect
 * that the session they captured has been replaced.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.VpnTrafficSnapshot
import com.elteto.core.model.classifyVpnDisconnect
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

object VpnRuntimeCoordinator {
    private val mutableState = MutableStateFlow<VpnConnectionState>(VpnConnectionState.Disconnected)
    private val mutableTraffic = MutableStateFlow(VpnTrafficSnapshot())
    private val mutableLastDebugConfig = MutableStateFlow<String?>(null)
    private val mutableSession = MutableStateFlow<PersistedVpnSession?>(null)
    /**
     * This counter goes up once per startSession and once per clear that is not skipped.
     * withSessionGeneration compares callers' captured values against it.
     */
    private var acceptedSessionGeneration: Long = 0
    private var stopping = false
    private var stopConfirmed = false
    var userInitiatedDisconnect: Boolean = false
        private set

    val state = mutableState.asStateFlow()
    val traffic = mutableTraffic.asStateFlow()
    val lastDebugConfig = mutableLastDebugConfig.asStateFlow()
    val session = mutableSession.asStateFlow()
    val sessionGeneration: Long
        @Synchronized get() = acceptedSessionGeneration
    /**
     * The action runs under the same lock, so no start or clear can interleave with it. For
     * example, a caller holding 4 after a newer startSession moved the counter to 5 gets null. A
     * nullable T also returns null when the action itself yields null.
     */
    fun <T> withSessionGeneration(expected: Long, action: () -> T): T? =
        synchronized(this) { if (acceptedSessionGeneration == expected) action() else null }
    val isStopping: Boolean
        @Synchronized get() = stopping
    val hasConfirmedStop: Boolean
        @Synchronized get() = stopConfirmed

    /**
     * restoreSession and updateSession write the same fields, but only updateSession reports
     * whether the write was applied. A null session resets userInitiatedDisconnect to false.
     */
    @Synchronized
    fun restoreSession(session: PersistedVpnSession?) {
        if (stopping) return
        mutableSession.value = session
        userInitiatedDisconnect = session?.userInitiatedDisconnect ?: false
    }

    @Synchronized
    fun updateSession(session: PersistedVpnSession?): Boolean {
        if (stopping) return false
        mutableSession.value = session
        userInitiatedDisconnect = session?.userInitiatedDisconnect ?: false
        return true
    }

    @Synchronized
    fun startSession(session: PersistedVpnSession): Boolean {
        if (stopping) return false
        // The counter is bumped before the new session is published, so any caller still holding
        // the old generation fails from this point.
        acceptedSessionGeneration += 1
        // Clearing the flag re-enables updateConnected, which a previously confirmed stop had
        // blocked.
        stopConfirmed = false
        // A new session's traffic starts from zero, not from the previous tunnel's last sample.
        mutableTraffic.value = VpnTrafficSnapshot()
        mutableSession.value = session
        userInitiatedDisconnect = session.userInitiatedDisconnect
        return true
    }

    @Synchronized
    fun markUserInitiated(value: Boolean) {
        // With no session stored, only the flag changes.
        if (stopping) return
        userInitiatedDisconnect = value
        mutableSession.value = mutableSession.value?.copy(userInitiatedDisconnect = value)
    }

    @Synchronized
    fun beginStop(userInitiated: Boolean) {
        // This is unconditional and may repeat. A second call only overwrites the userInitiated
        // flag. The session is marked disconnecting as the stop persists it, so a stop that was
        // not confirmed can still be confirmed later (VpnConnectionMutationGate.confirmStopped).
        stopping = true
        stopConfirmed = false
        userInitiatedDisconnect = userInitiated
        mutableSession.value = mutableSession.value?.copy(userInitiatedDisconnect = userInitiated, lastKnownState = "disconnecting")
        mutableState.value = VpnConnectionState.Disconnecting
    }

    @Synchronized
    fun completeStop() {
        // This is ignored unless beginStop ran, so a stray call cannot mark a stop as confirmed.
        if (!stopping) return
        stopping = false
        stopConfirmed = true
        mutableState.value = VpnConnectionState.Disconnected
    }

    @Synchronized
    fun updateState(state: VpnConnectionState) {
        // During a stop, a late Connected or Failed from a tunnel callback is dropped, and only
        // Disconnecting gets through.
        if (!stopping || state == VpnConnectionState.Disconnecting) {
            mutableState.value = state
        }
    }

    @Synchronized
    fun updateConnected() {
        if (stopping || stopConfirmed) return
        val session = mutableSession.value ?: return
        // An existing timestamp is kept, so repeated calls report the first connect time rather
        // than the latest.
        val connectedAtEpochMillis = session.connectedAtEpochMillis ?: System.currentTimeMillis()
        mutableSession.value = session.copy(
            connectedAtEpochMillis = connectedAtEpochMillis,
            lastKnownState = "connected",
            lastFailureReason = null,
        )
        mutableState.value = VpnConnectionState.Connected(
            nodeId = session.nodeId,
            sinceEpochMillis = connectedAtEpochMillis,
        )
    }

    @Synchronized
    fun updateServiceConnected(nodeId: String) {
        if (stopping || stopConfirmed) return
        // With a session present, updateConnected takes the node id from the session and the
        // nodeId argument is unused. Without a session, Connected is published with the given id
        // and the current time, and no session is recorded.
        if (mutableSession.value != null) {
            updateConnected()
        } else {
            mutableState.value = VpnConnectionState.Connected(
                nodeId = nodeId,
                sinceEpochMillis = System.currentTimeMillis(),
            )
        }
    }

    @Synchronized
    fun updateDisconnected(reason: String? = null) {
        if (stopping) return
        val session = mutableSession.value
        val classification = classifyVpnDisconnect(
            userInitiatedDisconnect = userInitiatedDisconnect,
            trafficExhaustionDisconnect = session?.trafficExhaustionDisconnect == true,
            reason = reason,
        )
        if (session != null) {
            mutableSession.value = session.copy(
                lastKnownState = if (reason.isNullOrBlank()) "disconnected" else "failed",
                lastFailureReason = reason,
                lastDisconnectClassification = classification,
            )
        }
        // A user stop that carries a reason publishes Disconnected, even though the session's
        // lastKnownState was set to "failed" above.
        mutableState.value = if (!userInitiatedDisconnect && !reason.isNullOrBlank()) {
            VpnConnectionState.Failed(
                reason = reason,
                classification = classification,
            )
        } else {
            VpnConnectionState.Disconnected
        }
    }

    /**
     * This is not gated by stopping, so traffic samples still land during a stop.
     */
    fun updateTraffic(snapshot: VpnTrafficSnapshot) {
        mutableTraffic.value = snapshot
    }

    fun updateDebugConfig(raw: String?) {
        mutableLastDebugConfig.value = raw
    }

    @Synchronized
    fun clear() {
        if (stopping) return
        // No-op while stopping. Otherwise it bumps the generation so pending withSessionGeneration
        // callers get null, and resets every flow.
        acceptedSessionGeneration += 1
        mutableState.value = VpnConnectionState.Disconnected
        mutableTraffic.value = VpnTrafficSnapshot()
        mutableLastDebugConfig.value = null
        mutableSession.value = null
        userInitiatedDisconnect = false
        stopConfirmed = false
    }
}
