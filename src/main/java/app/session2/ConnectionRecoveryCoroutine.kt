/*
 * Decides whether and how to restart a dropped tunnel connection, returning STOP whenever a guard
 * check fails. invoke checks the tunnel controller and app services (recovery switches, pending
 * work or action, account, retry policy, session flags), calling config.touch() after each
 * suspending step. With auto-reconnect on and a non-manual session, it claims the tunnel by
 * setting pendingWork, fetches the config and starts the connection itself (AUTOMATIC_STARTED).
 * Otherwise runRecovery runs RecoveryConnectCoroutine under a child VpnConfig and records a
 * ConnectReportTask on success (LEGACY_STARTED). Whenever a pass releases pendingWork, it also
 * clears isReconnecting and calls flushStaging.
 */
package app.session2

import app.model.AccountSource
import app.model.NoAccount
import app.model.PersistedVpnSession
import app.model.RouteHelper
import app.model.SessionStartKind
import app.network.VpnConfig
import app.network.configContext
import app.session2.ConnectReportTask
import app.result.Success
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/** Recovers a lost connection, either by an automatic reconnect or through the legacy recovery path. */
class ConnectionRecoveryCoroutine(
    private val config: VpnConfig,
    private val tunnel: TunnelController,
    private val startMode: Int,
    private val onRecover: () -> Unit
) {
    companion object {
        /**
         * Wraps the request in a RecoveryAttempt and chains it onto config.current while holding
         * config's lock. If a guard is set and rejects the chained state, this throws
         * CancellationException and leaves config.current unchanged. A null guard accepts every
         * state.
         */
        private fun installRecoveryRequest(
            config: VpnConfig,
            tunnel: TunnelController,
            account: AccountSource,
            request: RecoveryJob
        ) {
            val attempt = RecoveryAttempt(request, tunnel, account)
        synchronized(config) {
            val oldState = config.current
            val newState = ChainedRecovery(oldState, attempt)
            val guard = config.guard
            if (guard != null && !guard(newState)) {
                    throw CancellationException("Connection recovery request is no longer current.")
                }
                config.current = newState
            }
        }

        /** Legacy recovery: restarts the given session under a child config and records the result. */
        suspend fun runRecovery(
            session: PersistedVpnSession?,
            config: VpnConfig,
            tunnel: TunnelController,
            startedAt: Long,
            account: AccountSource,
            onRecover: () -> Unit,
            progressScope: CoroutineScope
        ): ConnectResult {
            // A null session, or one for which RouteHelper finds no route, stops before anything
            // is claimed.
            val current = session ?: return ConnectResult.STOP
            if (RouteHelper.routeFor(current) == null) {
                return ConnectResult.STOP
            }
            config.touch()
            if (!tunnel.appContext.appContext.intervals.first()) {
                return ConnectResult.STOP
            }
            config.touch()
            // The caller captured startedAt before suspending. A changed value means the
            // connection was restarted in the meantime, so this pass is stale.
            if (tunnel.connectionStartedAt != startedAt || tunnel.pendingAction != null) {
                return ConnectResult.STOP
            }
            val services = tunnel.appContext
            if (services.accountManager.state.flow.value != account) {
                return ConnectResult.STOP
            }
        // The session must still be the retry policy's current one, and the policy must still be
        // running.
        if (services.retryPolicy.current.flow.value != current || !services.retryPolicy.isRunning()) {
            return ConnectResult.STOP
        }
            // Existing pendingWork is reused; a new job is created and stored only when none is
            // set. When called from invoke, this is the job invoke already claimed.
            val reconnectWork = tunnel.pendingWork ?: RecoveryJob(config, onRecover, account).also {
                tunnel.pendingWork = it
            }
            // The identity check compares against config, so work claimed by a different recovery
            // pass is left untouched.
            if (reconnectWork.owner !== config) {
                return ConnectResult.STOP
            }
            installRecoveryRequest(config, tunnel, account, reconnectWork)
            tunnel.isReconnecting = true
            tunnel.flushStaging()
            // The child config keeps the parent's deadline and carries a RecoveryStepContinuation
            // holding the scope, account, start time and request.
            val stepConfig = VpnConfig(
                config.deadline,
                RecoveryStepContinuation(
                    scope = progressScope,
                    tunnel = tunnel,
                    account = account,
                    startedAt = startedAt,
                    request = reconnectWork,
                    config = config
                ),
                null
            )
            // Runs the staged connect with stepConfig installed in the coroutine context. Its
            // Boolean result decides success.
            val connectStaged = withContext(configContext(stepConfig)) {
                RecoveryConnectCoroutine(stepConfig, tunnel, current)(this)
            }
            stepConfig.touch()
            val recovered = connectStaged
            if (recovered) {
            // invoke later finds this report in pendingSwitch and skips new passes for as long as
            // the request owner's touch() succeeds.
            tunnel.pendingSwitch = ConnectReportTask(
                label = current.label,
                request = reconnectWork,
                service = account
            )
            }
        // Releases the work only if it is still this job, so a job installed by someone else
        // meanwhile is not cleared.
        if (tunnel.pendingWork === reconnectWork) {
            tunnel.pendingWork = null
            tunnel.isReconnecting = false
            tunnel.flushStaging()
        }
            return if (recovered) ConnectResult.LEGACY_STARTED else ConnectResult.STOP
        }
    }

    /** Runs one recovery pass and reports how the connection was restarted, if at all. */
    suspend operator fun invoke(scope: CoroutineScope): ConnectResult {
        val services = tunnel.appContext
        config.touch()
        if (tunnel.isRecoveryDisabled()) {
            return ConnectResult.STOP
        }
        if (tunnel.isRecoveryPaused()) {
            return ConnectResult.STOP
        }
        val pendingConnectReport = tunnel.pendingSwitch
        if (pendingConnectReport != null) {
            // A report whose recovery owner is still active blocks a new pass.
            val ownerCheck = runCatching { pendingConnectReport.request.owner.touch() }
            if (ownerCheck.isSuccess) {
                return ConnectResult.STOP
            }
            // The owner's touch() threw, so the report is stale; it is dropped and the pass goes
            // on.
            tunnel.pendingSwitch = null
        }
        if (tunnel.pendingWork != null || tunnel.pendingAction != null || tunnel.isConnectBusy()) {
            return ConnectResult.STOP
        }
        // Saved before the suspending reads below so that later checks can detect a restart.
        val startedAt = tunnel.connectionStartedAt
        if (!services.appContext.intervals.first() || !services.retryPolicy.isRunning()) {
            return ConnectResult.STOP
        }
        services.accountManager.refresh()
        config.touch()
        val account = services.accountManager.state.flow.value
        tunnel.lastAccount = account
        if (account == NoAccount) {
            return ConnectResult.STOP
        }
        services.retryPolicy.sync()
        config.touch()
        // Re-checks everything after refresh and sync suspended, including whether the account
        // changed.
        if (tunnel.connectionStartedAt != startedAt || tunnel.pendingWork != null || tunnel.pendingAction != null ||
            tunnel.isConnectBusy() || services.accountManager.state.flow.value != account
        ) {
            return ConnectResult.STOP
        }
        val current = services.retryPolicy.current.flow.value
        // Only startMode 1 may proceed without a session. For example, a null session with
        // startMode 0 stops here.
        val startsWithoutSession = current == null && startMode == 1
        if (current == null && !startsWithoutSession) {
            return ConnectResult.STOP
        }
        if (current != null && (current.closed || current.stopped || current.blocked)) {
            return ConnectResult.STOP
        }
        tunnel.autoReconnect = services.appContext.autoReconnect.first()
        // Manual runtime sessions, or auto-reconnect turned off, go through the legacy path
        // instead.
        if (current?.startKind == SessionStartKind.MANUAL_RUNTIME || !tunnel.autoReconnect) {
            return runRecovery(current, config, tunnel, startedAt, account, onRecover, scope)
        }
        if (current == null && services.appContext.reconnectMode.first() != "auto") {
            return ConnectResult.STOP
        }
        tunnel.routingPreference = services.appContext.routingPreference.first()
        config.touch()
        // Boost applies when the mode is "boost" or a boost node is set. A null boostManager
        // yields no target and stops.
        val useBoost = current?.connectMode == "boost" || current?.boostNode != null
        val boost = services.boostManager
        if (useBoost) {
            boost?.prepare()
            config.touch()
            if (boost?.selectedTarget() == null) {
                return ConnectResult.STOP
            }
        }
        // Final re-check before the tunnel is claimed, because the boost preparation may have
        // suspended.
        if (tunnel.connectionStartedAt != startedAt || tunnel.pendingWork != null || tunnel.pendingAction != null ||
            tunnel.isConnectBusy() || services.retryPolicy.current.flow.value != current ||
            services.accountManager.state.flow.value != account || !services.retryPolicy.isRunning()
        ) {
            return ConnectResult.STOP
        }
        // Claims the tunnel. Every exit below either hands this job to startConnection or releases
        // it if it is still owned.
        val reconnectWork = RecoveryJob(config, onRecover, account)
        tunnel.pendingReconnect = null
        tunnel.pendingWork = reconnectWork
        tunnel.isReconnecting = true
        tunnel.flushStaging()
        val fetched = services.configRepository.fetch()
        config.touch()
        tunnel.autoReconnect = services.appContext.autoReconnect.first()
        val latest = services.configRepository.state.flow.value
        config.touch()
        // Only the fetch outcome is checked; the values used are read from the repository's state
        // flow.
        if (fetched is Success) {
            val policy = latest.reconnectPolicy
            // A missing reconnect policy counts as allowed.
            if ((policy == null || policy.allowed) && services.accountManager.state.flow.value == account &&
                tunnel.pendingWork === reconnectWork && tunnel.connectionStartedAt == startedAt
            ) {
                if (tunnel.autoReconnect && latest.node != null) {
                    if (useBoost) {
                        // The target is read again because the fetch suspended since the earlier
                        // check.
                        val target = boost?.selectedTarget()
                        if (target == null) {
                            tunnel.pendingWork = null
                            tunnel.isReconnecting = false
                            tunnel.flushStaging()
                            return ConnectResult.STOP
                        }
                        tunnel.connectMode = "boost"
                        tunnel.boostTarget = target
                    }
                    tunnel.connectReason = "auto_reconnect"
                    // Only isReconnecting is cleared; pendingWork stays set to the job installed
                    // in config for startConnection.
                    tunnel.isReconnecting = false
                    installRecoveryRequest(config, tunnel, account, reconnectWork)
                    tunnel.startConnection(latest, current != null)
                    config.touch()
                    return ConnectResult.AUTOMATIC_STARTED
                }
                // Auto-reconnect was switched off during the fetch, or there is no node.
                // runRecovery reuses reconnectWork, because it is still pendingWork and its owner
                // is config.
                val result = runRecovery(current, config, tunnel, startedAt, account, onRecover, scope)
                if (result == ConnectResult.STOP && tunnel.pendingWork === reconnectWork) {
                    tunnel.pendingWork = null
                    tunnel.isReconnecting = false
                    tunnel.flushStaging()
                }
                return result
            }
        }
        // Reached when the fetch failed or a policy or ownership check failed.
        if (tunnel.pendingWork === reconnectWork) {
            tunnel.pendingWork = null
            tunnel.isReconnecting = false
            tunnel.flushStaging()
        }
        return ConnectResult.STOP
    }
}
