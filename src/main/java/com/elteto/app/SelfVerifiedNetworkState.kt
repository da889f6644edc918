package com.elteto.app

import com.elteto.core.common.NetworkErrorDiagnostics
import com.elteto.feature.bootstrap.BootstrapNetworkState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * N2 (lite): пауза между подтверждающими HTTP-пробами.
 */
const val N2_CONFIRM_GAP_MILLIS = 3_000L

/**
 * N2 (lite): окно, в течение которого успешный API-ответ считается «недавним».
 */
const val N2_RECENT_API_OK_MILLIS = 60_000L

/**
 * Re-check a stale "VERIFIED" label every 15s.
 */
const val VERIFIED_RECHECK_MILLIS = 15_000L

/**
 * Log tag for network state transitions.
 * Filter: `adb logcat -s EltetoNetworkState`.
 */
const val NETWORK_STATE_LOG_TAG = "EltetoNetworkState"

/**
 * Turns the passive system network signal into the app's own reachability
 * state. A system LIMITED is first shown as optimistic ONLINE and re-verified
 * with [verify]; LIMITED is only adopted when the probe fails and neither a
 * present tunnel, a single unconfirmed failure nor a recent API success
 * suppresses the escalation.
 *
 * Every decision logs one line with system / verify / self / domain /
 * trigger / suppressed.
 */
class SelfVerifiedNetworkState(
    private val system: StateFlow<BootstrapNetworkState>,
    private val verify: suspend () -> Boolean,
    private val recheckMillis: Long = DEFAULT_RECHECK_MILLIS,
    private val scopeName: String = "network",
    private val currentDomain: () -> String? = { null },
    private val log: (String) -> Unit = {},
    private val confirmGapMillis: Long = DEFAULT_CONFIRM_GAP_MILLIS,
    private val captivePortal: () -> Boolean = { false },
    private val recentApiOk: () -> Boolean = { false },
    private val tunnelPresent: () -> Boolean = { false }
) {
    val state: StateFlow<BootstrapNetworkState>
    // Starts optimistic, so observers never see LIMITED before any probe has run.
    private val mutableState = MutableStateFlow(optimistic(system.value))
    private val verifyMutex = Mutex()
    private var scope: CoroutineScope? = null
    private var recheckJob: Job? = null

    init {
        state = mutableState.asStateFlow()
    }

    fun start(scope: CoroutineScope) {
        // Later calls are ignored; the first scope owns the collector.
        if (this.scope != null) return
        this.scope = scope
        scope.launch {
            system.collect { incoming ->
                recheckJob?.cancel()
                if (incoming != BootstrapNetworkState.LIMITED) {
                    // Any system state other than LIMITED is adopted as-is.
                    mutableState.value = incoming
                    logLine(incoming, "skipped", incoming, "system")
                } else {
                    // System says no internet: optimistic posture until our own
                    // probe confirms it.
                    mutableState.value = BootstrapNetworkState.ONLINE
                    logLine(incoming, "pending", BootstrapNetworkState.ONLINE, "system")
                    recheckJob = scope.launch { verifyUntilReachable("system") }
                }
            }
        }
    }

    fun requestVerification() {
        val scope = scope ?: return
        // A retry only matters while the system reports LIMITED; otherwise the system state is
        // already adopted.
        if (system.value != BootstrapNetworkState.LIMITED) return
        recheckJob?.cancel()
        recheckJob = scope.launch { verifyUntilReachable("retry") }
    }

    private suspend fun verifyUntilReachable(trigger: String) {
        var trig = trigger
        var consecutiveFailures = 0
        while (system.value == BootstrapNetworkState.LIMITED) {
            // The mutex keeps a retry loop and a system loop from probing at the same time. A
            // probe that throws counts as unreachable.
            val reachable = verifyMutex.withLock {
                runCatching { verify() }.onFailure { if (it is CancellationException) throw it }.getOrDefault(false)
            }
            // The probe can take a while, and the collector may adopt a non-LIMITED system state
            // meanwhile. Returning here keeps a stale probe result from overwriting that newer
            // state.
            if (system.value != BootstrapNetworkState.LIMITED) return
            if (reachable) {
                NetworkErrorDiagnostics.lastNeutralProbe = "ok"
                mutableState.value = BootstrapNetworkState.ONLINE
                logLine(BootstrapNetworkState.LIMITED, "reachable", BootstrapNetworkState.ONLINE, trig)
                return
            }
            NetworkErrorDiagnostics.lastNeutralProbe = "failed"
            consecutiveFailures += 1
            // Reason to keep the optimistic ONLINE state despite the failed probe;
            // null means the escalation to LIMITED goes ahead.
            val suppressedBy: String? = when {
                runCatching { tunnelPresent() }.getOrDefault(false) -> {
                    // Resetting the count means that once the tunnel disappears, the next failure
                    // is treated as a single unconfirmed one again.
                    consecutiveFailures = 0
                    "tunnel_present"
                }
                // The first failure only escalates if a captive portal is reported. Example:
                // failure 1 waits confirmGapMillis (3 s by default), and failure 2 escalates
                // unless a recent API call succeeded.
                consecutiveFailures < 2 && !runCatching { captivePortal() }.getOrDefault(false) -> "single_probe"
                runCatching { recentApiOk() }.getOrDefault(false) -> "recent_api_ok"
                else -> null
            }
            if (suppressedBy != null) {
                mutableState.value = BootstrapNetworkState.ONLINE
                runCatching {
                    NetworkErrorDiagnostics.suppressed("N2", diagnosticTrigger(trig), suppressedBy)
                }
                logLine(BootstrapNetworkState.LIMITED, "unreachable", BootstrapNetworkState.ONLINE, trig, suppressedBy)
                delay(if (suppressedBy == "single_probe") confirmGapMillis else recheckMillis)
            } else {
                mutableState.value = BootstrapNetworkState.LIMITED
                logLine(BootstrapNetworkState.LIMITED, "unreachable", BootstrapNetworkState.LIMITED, trig)
                delay(recheckMillis)
            }
            // Later rounds log "recheck", which diagnosticTrigger reports as network_restored.
            trig = "recheck"
        }
    }

    private fun diagnosticTrigger(trigger: String): String = if (trigger == "retry") "retry" else "network_restored"

    private fun logLine(
        incoming: BootstrapNetworkState,
        verifyResult: String,
        out: BootstrapNetworkState,
        trigger: String,
        suppressed: String? = null
    ) {
        // A null or throwing domain lookup logs as "-". A throwing log sink is ignored, so logging
        // never interrupts a decision.
        val domain = runCatching { currentDomain() }.getOrNull() ?: "-"
        runCatching {
            log(
                "$scopeName system=${incoming.name} verify=$verifyResult self=${out.name} " +
                    "domain=$domain trigger=$trigger" +
                    if (suppressed != null) " suppressed=$suppressed" else ""
            )
        }
    }

    private fun optimistic(system: BootstrapNetworkState): BootstrapNetworkState =
        if (system == BootstrapNetworkState.LIMITED) BootstrapNetworkState.ONLINE else system

    companion object {
        const val DEFAULT_RECHECK_MILLIS = 15_000L

        /** Spacing before the confirming probe after a single failure. */
        const val DEFAULT_CONFIRM_GAP_MILLIS = 3_000L
    }
}
