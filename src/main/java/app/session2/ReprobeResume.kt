package app.session2

import app.model.ConnectState
import app.model.Failed
import kotlinx.coroutines.delay

/** Resumes the original intent when the API ladder becomes reachable. */
internal class ReprobeResume(
    private val intent: ConnectionIntent,
    private val owner: VpnViewModel,
) {
    // 40 re-probes at 15 s ≈ 10 minutes.
    private val lastAttempt = 40
    private var attempt = 0

    /**
     * Runs re-probe attempts until one succeeds (then resumes [intent]),
     * the intent is outdated, another intent is already pending, the VPN
     * state is neither [ConnectState] nor [Failed], or the attempt budget
     * is exhausted.
     */
    suspend fun run() {
        // Each failed probe uses one of 40 attempts, so the loop gives up after roughly 10
        // minutes; the outer loop never repeats because every path returns.
        while (attempt < lastAttempt) {
            delay(15_000L)
            while (true) {
                // These checks run again before every probe, so a newer intent or an ended
                // transition stops the loop between attempts.
                if (intent.generation != owner.generation) return
                if (owner.pendingPair != null) return
                val s = (owner.appContext.vpnController as DefaultVpnController).stateHolder.vpnStateFlow.value
                val inTransition = s == ConnectState || s is Failed
                if (!inTransition) return
                if (owner.checkTransportAllowed()) break
                attempt++
                if (attempt >= lastAttempt) return
                delay(15_000L)
            }
            // attempt counts earlier failures, so attempt + 1 is the number of the probe that
            // succeeded.
            owner.logConnectDebug("ladder_offline_reprobe reachable=true attempt=${attempt + 1}; resuming the original intent")
            // Set before checkPendingRecovery so that call sees this intent.
            owner.pendingPair = intent
            owner.checkPendingRecovery()
            return
        }
    }
}
