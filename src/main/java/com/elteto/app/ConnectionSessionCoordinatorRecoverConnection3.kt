/*
 * Runs one background reconnection pass for the session coordinator and decides whether to start
 * automatic server selection, resume a legacy session, or stop. invoke works through a chain of
 * gates: app access, any earlier legacy admission, privacy consent, VPN permission, restored
 * session state and the persisted VPN session. Because coordinator fields can change while it is
 * suspended, it calls execution.requireCurrent() and re-checks the intent generation,
 * backgroundRecovery, automaticUserStopOwner and session state after its suspending calls. Once it
 * proceeds, it registers a BackgroundRecovery on the coordinator, sets pendingConnectAction and
 * publishes state. Exits that give up while still owning that recovery undo all three.
 */
package com.elteto.app

import com.elteto.core.common.AppResult
import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.SessionState
import com.elteto.core.model.VpnConnectionOwnership
import com.elteto.core.model.VpnLegacyRecoveryPolicy
import com.elteto.core.vpn.api.ConnectionRecoveryExecution
import com.elteto.core.vpn.api.ConnectionRecoveryExecutionContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * revoke is handed to each recovery it creates as the markFailed callback. reason decides whether
 * a missing persisted session may still continue. execution is the token whose requireCurrent()
 * guards the pass.
 */
internal class ConnectionSessionCoordinatorRecoverConnection3(
    private val revoke: () -> Unit,
    private val reason: Int,
    private val sessionCoordinator: ConnectionSessionCoordinator,
    private val execution: ConnectionRecoveryExecution
) {
    companion object {
        /**
         * Each recovery keeps a reference to its own execution, so later checks can test ownership
         * by identity with === and !==.
         */
        private fun registeredRecovery(
            execution: ConnectionRecoveryExecution,
            markFailed: () -> Unit,
            state: SessionState
        ): ConnectionSessionCoordinator.BackgroundRecovery {

            return ConnectionSessionCoordinator.BackgroundRecovery(execution, markFailed, state)
        }

        // Commits stay allowed after a runtime handoff or while the session state is unchanged.
        private fun restrictRecoveryAuthority(
            execution: ConnectionRecoveryExecution,
            coordinator: ConnectionSessionCoordinator,
            state: SessionState,
            recovery: ConnectionSessionCoordinator.BackgroundRecovery
        ) {
            // The predicate reads the repository's live session state each time it is evaluated
            // rather than a captured value, so a later state change takes away commit rights
            // unless runtimeHandoff has been set.
            execution.restrictCommit {
                recovery.runtimeHandoff || coordinator.dependencies.sessionRepository.sessionState.value == state
            }
        }

        /**
         * Returns LEGACY_STARTED only when startLegacySession reports true. It is reached both
         * before and after invoke registers a recovery, so it reuses any registered recovery and
         * otherwise registers its own.
         */
        private suspend fun resumeLegacy(
            session: PersistedVpnSession?,
            execution: ConnectionRecoveryExecution,
            coordinator: ConnectionSessionCoordinator,
            generation: Long,
            state: SessionState,
            markFailed: () -> Unit,
            scope: CoroutineScope
        ): BackgroundRecoveryResult {

            // A null session, or one the legacy policy rejects, stops the pass before any
            // coordinator state is touched.
            if (session == null || VpnLegacyRecoveryPolicy.sessionForRecovery(session) == null) {
                return BackgroundRecoveryResult.STOP
            }
            execution.requireCurrent()
            if (!coordinator.dependencies.appPreferencesStore.privacyAccepted.first()) {
                return BackgroundRecoveryResult.STOP
            }
            execution.requireCurrent()
            // privacyAccepted.first() may have suspended, so every precondition is read again
            // here. The session is compared by equality, so a replaced persisted session stops the
            // pass.
            if (coordinator.connectionIntentGeneration != generation ||
                coordinator.automaticUserStopOwner != null ||
                coordinator.dependencies.sessionRepository.sessionState.value != state ||
                coordinator.dependencies.vpnController.session.value != session ||
                !coordinator.dependencies.vpnController.hasVpnPermission()
            ) {
                return BackgroundRecoveryResult.STOP
            }
            // On the direct path from invoke nothing is registered yet, so a new recovery is
            // stored. On the fallback path invoke's own recovery is found and reused.
            val recovery = (coordinator.backgroundRecovery
                ?: registeredRecovery(execution, markFailed, state).also {
                    coordinator.backgroundRecovery = it
                })
            // A recovery owned by another execution wins, and this pass backs off without changing
            // it.
            if (recovery.execution !== execution) {
                return BackgroundRecoveryResult.STOP
            }
            restrictRecoveryAuthority(execution, coordinator, state, recovery)
            coordinator.pendingConnectAction = true
            coordinator.publishState()
            // Shares the outer generation but narrows currency: the outer execution must still be
            // current, and the state, the intent generation and the registered recovery must all
            // be unchanged. runCatching turns the outer exception into false.
            val legacyExecution = ConnectionRecoveryExecution(execution.generation) {

                runCatching { execution.requireCurrent() }.isSuccess &&
                        coordinator.dependencies.sessionRepository.sessionState.value == state &&
                        coordinator.connectionIntentGeneration == generation &&
                        coordinator.backgroundRecovery === recovery
            }
            // Runs startLegacySession with legacyExecution installed as a coroutine context
            // element, in place of the outer execution.
            val started = withContext(
                ConnectionRecoveryExecutionContext.element(legacyExecution)
            ) {
                coordinator.startLegacySession(session.nodeId, false, false)
            }
            // Throws if the recovery was superseded during the start, so no admission is recorded
            // for a stale attempt.
            legacyExecution.requireCurrent()
            if (started) {
                // While this admission's execution stays current, invoke stops any later pass at
                // its admission check.
                coordinator.legacyRecoveryAdmission =
                    ConnectionSessionCoordinator.LegacyRecoveryAdmission(
                        recovery,
                        session.nodeId,
                        state
                    )
            }
            // Clears only if the recovery is still this one, so a newer recovery registered
            // meanwhile is left untouched.
            if (coordinator.backgroundRecovery === recovery) {
                coordinator.backgroundRecovery = null
                coordinator.pendingConnectAction = false
                coordinator.publishState()
            }
            return if (started) BackgroundRecoveryResult.LEGACY_STARTED else {
                BackgroundRecoveryResult.STOP
            }
        }
    }

    suspend operator fun invoke(
        scope: CoroutineScope
    ): BackgroundRecoveryResult {
        execution.requireCurrent()
        if (sessionCoordinator.isAppAccessBlocked() || sessionCoordinator.automaticRecoveryBlocked()) {
            return BackgroundRecoveryResult.STOP
        }
        // An admission whose execution no longer passes requireCurrent() is stale. It is dropped
        // and the pass continues; a live one stops the pass.
        sessionCoordinator.legacyRecoveryAdmission?.let { admission ->
            val admissionLive =
                runCatching {
                    admission.recovery.execution.requireCurrent()
                }.isSuccess
            if (admissionLive) {
                return BackgroundRecoveryResult.STOP
            }
            sessionCoordinator.legacyRecoveryAdmission = null
        }
        if (sessionCoordinator.backgroundRecovery != null ||
            sessionCoordinator.automaticUserStopOwner != null ||
            sessionCoordinator.hasUnfinishedConnectionAttempt()
        ) {
            return BackgroundRecoveryResult.STOP
        }
        // Captured before the suspending calls so that later comparisons detect any change to
        // connectionIntentGeneration made in between.
        val generation = sessionCoordinator.connectionIntentGeneration
        if (!sessionCoordinator.dependencies.appPreferencesStore.privacyAccepted
                .first() || !sessionCoordinator.dependencies.vpnController.hasVpnPermission()
        ) {
            return BackgroundRecoveryResult.STOP
        }
        sessionCoordinator.dependencies.sessionRepository.restore()
        execution.requireCurrent()
        val sessionState = sessionCoordinator.dependencies.sessionRepository.sessionState.value
        // The coordinator's cached state is updated even when the pass stops right after this.
        sessionCoordinator.currentSessionState = sessionState
        if (sessionState == SessionState.LoggedOut) {
            return BackgroundRecoveryResult.STOP
        }
        sessionCoordinator.dependencies.vpnController.syncState()
        execution.requireCurrent()
        if (sessionCoordinator.connectionIntentGeneration != generation ||
            sessionCoordinator.backgroundRecovery != null ||
            sessionCoordinator.automaticUserStopOwner != null ||
            sessionCoordinator.hasUnfinishedConnectionAttempt() ||
            sessionCoordinator.dependencies.sessionRepository.sessionState.value != sessionState
        ) {
            return BackgroundRecoveryResult.STOP
        }
        val persisted = sessionCoordinator.dependencies.vpnController.session.value
        // Only reason 1 may recover without a persisted session.
        val automaticDeviceFailure = persisted == null && reason == 1
        // For example, a null session with reason 1 continues, while a null session with reason 2
        // returns STOP.
        if (persisted == null && !automaticDeviceFailure) {
            return BackgroundRecoveryResult.STOP
        }
        // A session marked as a user disconnect, a traffic exhaustion or a pending compensation is
        // never resumed automatically.
        if (persisted != null &&
            (persisted.userInitiatedDisconnect || persisted.trafficExhaustionDisconnect || persisted.pendingCompensation)
        ) {
            return BackgroundRecoveryResult.STOP
        }
        sessionCoordinator.currentAutoSelectEnabled =
            sessionCoordinator.dependencies.appPreferencesStore.autoSelectEnabled.first() == true
        // persisted can be null here only under reason 1, and resumeLegacy then returns STOP at
        // once.
        if (persisted?.connectionOwnership == VpnConnectionOwnership.MANUAL_RUNTIME ||
            !sessionCoordinator.currentAutoSelectEnabled
        ) {
            return resumeLegacy(persisted, execution, sessionCoordinator, generation, sessionState, revoke, scope)
        }
        // A recovery without a persisted session continues only when connectionMode is "auto".
        if (persisted == null &&
            sessionCoordinator.dependencies.appPreferencesStore.connectionMode.first() != "auto"
        ) {
            return BackgroundRecoveryResult.STOP
        }
        sessionCoordinator.currentPreferredProtocol =
            sessionCoordinator.dependencies.appPreferencesStore.preferredProtocol
                .first()
        execution.requireCurrent()
        // The safe calls make this false for a null session, so boost resumption needs a persisted
        // boost pool or boost generation.
        val resumeBoost =
            persisted?.automaticPool == "boost" ||
                    persisted?.boostConnectionGeneration != null
        val boostCoordinator = sessionCoordinator.dependencies.boostCoordinator
        if (resumeBoost) {
            boostCoordinator?.refresh()
            execution.requireCurrent()
            // A missing boostCoordinator also yields null here, so boost resumption stops before
            // any recovery is registered.
            if (boostCoordinator
                    ?.automaticLeaseSelection() == null
            ) {
                return BackgroundRecoveryResult.STOP
            }
        }
        // This is the last check before the coordinator is mutated, and the session is compared by
        // equality with the value read earlier.
        if (sessionCoordinator.connectionIntentGeneration != generation ||
            sessionCoordinator.backgroundRecovery != null ||
            sessionCoordinator.automaticUserStopOwner != null ||
            sessionCoordinator.hasUnfinishedConnectionAttempt() ||
            sessionCoordinator.dependencies.vpnController.session.value != persisted ||
            sessionCoordinator.dependencies.sessionRepository.sessionState.value != sessionState ||
            !sessionCoordinator.dependencies.vpnController.hasVpnPermission()
        ) {
            return BackgroundRecoveryResult.STOP
        }
        // Clearing backgroundStop and registering the recovery make this pass the coordinator's
        // active background recovery.
        val recovery = registeredRecovery(execution, revoke, sessionState)
        sessionCoordinator.backgroundStop = null
        sessionCoordinator.backgroundRecovery = recovery
        sessionCoordinator.pendingConnectAction = true
        sessionCoordinator.publishState()
        // The refresh result is checked only after the snapshot and settings are read again, so
        // every failure falls into the single cleanup branch below.
        val refresh = sessionCoordinator.dependencies.serverRepository.refresh()
        execution.requireCurrent()
        sessionCoordinator.currentAutoSelectEnabled =
            sessionCoordinator.dependencies.appPreferencesStore.autoSelectEnabled.first() == true
        val snapshot = sessionCoordinator.dependencies.serverRepository.groupedServerSnapshot.value
        execution.requireCurrent()
        // A missing snapshot stops the pass; network access blocks only when it is not allowed.
        if (refresh !is AppResult.Success ||
            snapshot == null ||
            !snapshot.networkAccess.allowed ||
            sessionCoordinator.dependencies.sessionRepository.sessionState
                .value != sessionState ||
            sessionCoordinator.backgroundRecovery !== recovery ||
            sessionCoordinator.connectionIntentGeneration != generation
        ) {
            // Undoes the registration only if it still belongs to this pass.
            if (sessionCoordinator.backgroundRecovery === recovery) {
                sessionCoordinator.backgroundRecovery = null
                sessionCoordinator.pendingConnectAction = false
                sessionCoordinator.publishState()
            }
            return BackgroundRecoveryResult.STOP
        }
        // Uses the autoSelectEnabled value read after the refresh, and needs the snapshot to offer
        // autoSelect.
        if (sessionCoordinator.currentAutoSelectEnabled && snapshot.autoSelect != null) {
            if (resumeBoost) {
                // The lease is queried again after the refresh; a null result clears the
                // registration and stops.
                val selection =
                    boostCoordinator?.automaticLeaseSelection() ?: run {
                        sessionCoordinator.backgroundRecovery = null
                        sessionCoordinator.pendingConnectAction = false
                        sessionCoordinator.publishState()
                        return BackgroundRecoveryResult.STOP
                    }
                sessionCoordinator.automaticConnectionPool =
                    "boost"
                sessionCoordinator.automaticLeaseSelection = selection
            }
            sessionCoordinator.nextAutomaticSelectionTrigger =
                "auto_reconnect"
            // pendingConnectAction is cleared, but backgroundRecovery stays registered while
            // automatic selection runs.
            sessionCoordinator.pendingConnectAction = false
            // Applied before the selection starts, so commits made during selection are bound to
            // the recorded session state.
            restrictRecoveryAuthority(execution, sessionCoordinator, sessionState, recovery)
            sessionCoordinator.startAutomaticSelect(snapshot, persisted != null)
            execution.requireCurrent()
            return BackgroundRecoveryResult.AUTOMATIC_STARTED
        }
        // Falls back to the legacy path when auto-select is off or the snapshot has none.
        // resumeLegacy can stop early without clearing, so the also block releases the
        // registration this pass still owns.
        return resumeLegacy(persisted, execution, sessionCoordinator, generation, sessionState, revoke, scope).also {
            if (it == BackgroundRecoveryResult.STOP &&
                sessionCoordinator.backgroundRecovery === recovery
            ) {
                sessionCoordinator.backgroundRecovery = null
                sessionCoordinator.pendingConnectAction = false
                sessionCoordinator.publishState()
            }
        }
    }
}
