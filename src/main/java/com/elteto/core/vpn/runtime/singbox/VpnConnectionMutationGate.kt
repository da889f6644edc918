/*
 * Serializes VPN start, stop, stop confirmation, recovery resume and other mutations behind one
 * Mutex, so the caller's sideEffects run under the same lock that guards VpnRuntimeCoordinator's
 * state checks and updates. Each method first checks or changes coordinator state, then runs
 * sideEffects inside the lock. Because kotlinx Mutex is not reentrant, calling another gate method
 * from inside sideEffects would suspend forever.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.PendingTrafficDisconnectReport
import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.VpnLegacyRecoveryPolicy
import com.elteto.core.vpn.api.ConnectionRecoveryExecutionContext
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class VpnConnectionMutationGate {
    private val mutex = Mutex()

    suspend fun start(
        session: PersistedVpnSession,
        sideEffects: suspend () -> Unit
    ) {
        // Captured before waiting for the lock, checked again once it is held.
        val execution = ConnectionRecoveryExecutionContext.current
        mutex.withLock {
            currentCoroutineContext().ensureActive()
            execution?.requireCurrent()
            // When startSession returns false, check throws IllegalStateException, so sideEffects
            // never run and withLock still releases the lock.
            check(VpnRuntimeCoordinator.startSession(session)) { "VPN shutdown is not confirmed." }
            sideEffects()
        }
    }

    suspend fun stop(
        userInitiated: Boolean,
        sideEffects: suspend () -> Unit
    ) = mutex.withLock {
        VpnRuntimeCoordinator.beginStop(userInitiated)
        sideEffects()
    }

    suspend fun confirmStopped(
        expected: PendingTrafficDisconnectReport,
        sideEffects: suspend () -> Unit
    ): Boolean = mutex.withLock {
        currentCoroutineContext().ensureActive()
        val state = VpnRuntimeCoordinator.state.value
        // && binds tighter than ||, so Disconnected alone qualifies, while Disconnecting qualifies
        // only if a stop is already in progress.
        val alreadyStopping = state == VpnConnectionState.Disconnected ||
            state == VpnConnectionState.Disconnecting &&
            VpnRuntimeCoordinator.isStopping
        val archived = VpnRuntimeCoordinator.session.value
        // No archived session counts as reserved. Otherwise its node, connection and request ids
        // must match the report, and its last known state must be a stopping one.
        val reserved = archived == null ||
            archived.nodeId == expected.nodeId &&
            archived.connectionId == expected.connectionId &&
            archived.connectionRequestId == expected.requestId &&
            archived.lastKnownState in setOf("disconnecting", "disconnected")
        if (!alreadyStopping || !reserved) {
            return@withLock false
        }
        VpnRuntimeCoordinator.beginStop(userInitiated = true)
        sideEffects()
        // The result reflects coordinator state after sideEffects ran, not the state checked
        // above.
        VpnRuntimeCoordinator.hasConfirmedStop &&
            VpnRuntimeCoordinator.state.value == VpnConnectionState.Disconnected
    }

    suspend fun resume(
        expected: PersistedVpnSession,
        hasPermission: () -> Boolean,
        sideEffects: suspend (PersistedVpnSession) -> Unit
    ): Boolean {
        // Captured before waiting for the lock, checked again once it is held.
        val execution = ConnectionRecoveryExecutionContext.current
        return mutex.withLock {
            currentCoroutineContext().ensureActive()
            execution?.requireCurrent()
            // Recovery proceeds only when no stop is in progress, the coordinator still holds a
            // session equal to the expected one, and permission is granted.
            val session = expected.takeIf {
                !VpnRuntimeCoordinator.isStopping &&
                    VpnRuntimeCoordinator.session.value == it &&
                    hasPermission()
            }?.let(VpnLegacyRecoveryPolicy::sessionForRecovery)
            if (session != null &&
                VpnRuntimeCoordinator.startSession(session)
            ) {
                sideEffects(session)
                true
            } else {
                false
            }
        }
    }

    suspend fun mutate(sideEffects: suspend () -> Unit) = mutex.withLock {
        // Once a stop has begun or been confirmed, sideEffects are skipped and the caller gets no
        // signal.
        if (!VpnRuntimeCoordinator.isStopping && !VpnRuntimeCoordinator.hasConfirmedStop) {
            sideEffects()
        }
    }

    /**
     * Runs with no state check, only for exclusion from concurrent mutations.
     */
    suspend fun observe(sideEffects: suspend () -> Unit) = mutex.withLock {
        sideEffects()
    }
}
