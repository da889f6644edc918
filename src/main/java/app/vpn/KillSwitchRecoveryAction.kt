package app.vpn

import android.content.Intent
import android.os.SystemClock
import app.model.DisconnectClassification
import app.model.Failed
import app.system.readAlwaysOnVpnState
import com.elteto.core.vpn.runtime.singbox.EltetoVpnService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs once the runtime reconnect budget is exhausted: decides whether the network has to be
 * blocked by Kill Switch and hands the session over to the recovery sequence.
 * Ownership and Kill Switch state are resolved at execution time rather than callback time.
 */
class KillSwitchRecoveryAction(
    private val generation: Long,
    private val service: DefaultVpnController,
    private val bypassBudget: Boolean
) {
    suspend fun run() {
        val session = AppState.sessionView.value ?: return
        // A stale action from an earlier session, or one arriving after the network is already
        // blocked, does nothing.
        fun stoppedOrSuperseded() = AppState.sessionCounter != generation || service.killSwitchBlocked ||
            synchronized(AppState) { AppState.isReconnecting } || service.isStopRequested || AppState.isStopping
        if (stoppedOrSuperseded()) return
        // Without bypassBudget, it proceeds only if auto-reconnect is allowed, a budget window has
        // started, and the cooldown is not yet clear.
        if (!bypassBudget && (!session.autoReconnectAllowed || service.recoveryBudget.windowStartedAt == null ||
                service.recoveryBudget.isCooldownClear(
                    SystemClock.elapsedRealtime()
                ))
        ) return

        // Pending jobs are cancelled first so none can restart the tunnel during recovery.
        service.recoveryJob?.cancel()
        service.retryJob?.cancel()
        service.tunnelJob?.cancel()
        service.tunnelJob = null

        // null when the preference could not be read in time
        val killSwitch = runCatching {
            withTimeoutOrNull(500) {
                service.readKillSwitchEnabled()
            }
        }.getOrElse { error ->
            if (error is CancellationException) throw error
            service.logDebug(
                "Kill Switch preference unavailable; preserving existing tunnel"
            )
            null
        }
        val systemLockdownActive = runCatching {
            readAlwaysOnVpnState(service.appContext)?.lockdownEnabled == true
        }.getOrElse { false }
        // Checked again after the reads, as the session may have been stopped or replaced meanwhile.
        if (AppState.sessionView.value !== session || stoppedOrSuperseded()) return
        // A preference that could not be read within 500 ms counts as enabled.
        val enabled = killSwitch ?: true
        // System lockdown forces blocking even when the app's Kill Switch is off.
        val blockOnFailure = enabled || systemLockdownActive
        service.logDebug(
            "Runtime reconnect budget exhausted: attempts=${service.recoveryBudget.attempts} " +
                "blocked=$blockOnFailure appKillSwitch=$killSwitch systemLockdown=$systemLockdownActive"
        )
        DnsTransport.tertiary.recover(
            session,
            blockOnFailure,
            { service.collectConfig() },
            { service.stopRuntime() },
            { state -> service.updateSession(state) }
        )
        if (blockOnFailure) {
            // Also stops later actions at the killSwitchBlocked check above.
            service.killSwitchBlocked = true
            AppState.setProtected(
                Failed(
                    "Automatic recovery limit reached; network blocked by Kill Switch.",
                    DisconnectClassification.TRANSIENT_FAILURE
                )
            )
            runCatching {
                val context = service.appContext
                context.startService(Intent(context, EltetoVpnService::class.java).apply {
                    action = "com.elteto.core.vpn.runtime.singbox.RECOVERY_BLOCK"
                })
            }.onFailure { error ->
                service.logDebug(
                    "recovery block intent failed: ${error.message}"
                )
            }
        }
    }
}
