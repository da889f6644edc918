/*
 * Holds the VPN's observable state: node status, traffic, a pending session and the current
 * persisted session, each exposed read-only as a StateFlow. Every mutator is synchronized on the
 * object, and most become no-ops once stop has set the stopping flag. recoveryEnabled follows the
 * session's userInitiatedDisconnect flag. fail uses it to choose Idle over Failed, and passes it
 * to the failure classifier.
 */
package app.vpn

import app.model.ConnectState
import app.model.Connected
import app.model.DisconnectedState
import app.model.Failed
import app.model.PersistedVpnSession
import app.model.VpnFailureClassifier
import app.model.VpnState
import app.model.VpnTrafficSnapshot
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object VpnStateManager {
    private val nodeState = MutableStateFlow<VpnState>(ConnectState.Idle)
    private val traffic = MutableStateFlow(VpnTrafficSnapshot())
    private val pendingSession = MutableStateFlow<PersistedVpnSession?>(null)
    private val session = MutableStateFlow<PersistedVpnSession?>(null)

    /**
     * Incremented once for each session that startSession accepts, and read through the
     * synchronized getter.
     */
    private var sessionCounter: Long = 0L
    /**
     * Only stop writes this. Afterwards every mutator except stop, and updateNodeState with
     * DisconnectedState, is ignored.
     */
    private var stopping = false
    private var reconnecting = false
    private var recoveryEnabled = false

    val nodeStateView: StateFlow<VpnState> = nodeState.asStateFlow()
    val trafficView: StateFlow<VpnTrafficSnapshot> = traffic.asStateFlow()
    val pendingSessionView: StateFlow<PersistedVpnSession?> = pendingSession.asStateFlow()
    val sessionView: StateFlow<PersistedVpnSession?> = session.asStateFlow()

    val sessionCounterValue: Long
        @Synchronized get() = sessionCounter

    @Synchronized
    fun isStopping(): Boolean = stopping

    @Synchronized
    fun connect(nodeId: String) {
        // With a session present, the connected state is built through markConnected so the
        // session's connect time and state are recorded. Without one, Connected uses the current
        // time.
        if (stopping || reconnecting) return

        val currentSession = session.value
        if (currentSession != null) {
            markConnected()
        } else {
            nodeState.value = Connected(System.currentTimeMillis(), nodeId)
        }
    }

    @Synchronized
    fun startSession(session: PersistedVpnSession): Boolean {
        if (stopping) return false
        sessionCounter += 1
        reconnecting = false
        this.session.value = session
        recoveryEnabled = session.userInitiatedDisconnect
        return true
    }

    @Synchronized
    fun setSession(newSession: PersistedVpnSession?) {
        if (stopping) return
        session.value = newSession
        recoveryEnabled = newSession?.userInitiatedDisconnect ?: false
    }

    @Synchronized
    fun enableRecovery() {
        if (stopping) return
        val currentSession = session.value
        recoveryEnabled = true
        // A null session stays null; only the flag changes.
        session.value = currentSession?.copy(
            userInitiatedDisconnect = true,
        )
    }

    @Synchronized
    fun stop(recoveryAllowed: Boolean) {
        // stop still runs when already stopping. The recovery flag is written into the session as
        // userInitiatedDisconnect.
        stopping = true
        reconnecting = false
        recoveryEnabled = recoveryAllowed
        val current = session.value
        session.value =
            current?.copy(
                userInitiatedDisconnect = recoveryAllowed,
            )
        nodeState.value = DisconnectedState
    }

    @Synchronized
    fun fail(error: String?) {
        if (stopping) return
        val currentSession = session.value
        val category =
            VpnFailureClassifier.classifyFailure(
                errorMessage = error,
                userDisconnectAllowed = recoveryEnabled,
                trafficExhausted = currentSession?.trafficExhaustionDisconnect == true,
            )

        if (currentSession != null) {
            session.value =
                currentSession.copy(
                    lastKnownState = if (!error.isNullOrBlank()) "failed" else "disconnected",
                    lastFailureReason = error,
                    lastDisconnectClassification = category,
                )
        }
        // For example, error "timeout" with recovery disabled gives Failed("timeout", category);
        // with recovery enabled, or with a blank error, the state is Idle.
        nodeState.value =
            if (error.isNullOrBlank() || recoveryEnabled) {
                ConnectState.Idle
            } else {
                Failed(reason = error, category = category)
            }
    }

    @Synchronized
    fun updateSession(newSession: PersistedVpnSession?): Boolean {
        // Unlike setSession, this reports through its result whether the update was applied.
        if (stopping) return false
        session.value = newSession
        recoveryEnabled = newSession?.userInitiatedDisconnect ?: false
        return true
    }

    @Synchronized
    fun markConnected() {
        if (stopping || reconnecting) return
        val currentSession = session.value ?: return
        // An existing connect time is kept, so repeated calls do not reset the connection's start.
        val connectedAt = currentSession.connectedAtEpochMillis ?: System.currentTimeMillis()
        val newSession =
            currentSession.copy(
                connectedAtEpochMillis = connectedAt,
                lastKnownState = "connected",
                lastFailureReason = null,
            )
        session.value = newSession
        nodeState.value = Connected(connectedAt, currentSession.nodeId)
    }

    @Synchronized
    fun updateNodeState(state: VpnState) {
        // While stopping, only DisconnectedState gets through, so late updates cannot revive the
        // node status.
        if (stopping && state != DisconnectedState) return
        nodeState.value = state
    }

}
