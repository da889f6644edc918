/*
 * Decorates a NetworkTypeObserver so the bootstrap and connection state flows come from two
 * SelfVerifiedNetworkState instances, each fed by the delegate's matching raw flow and sharing the
 * same probe and suppression callbacks, while every other member goes straight to the delegate.
 * Until start runs, both verified flows keep the optimistic value taken at construction.
 */
package com.elteto.app

import android.util.Log
import com.elteto.feature.bootstrap.BootstrapNetworkState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * Wraps [delegate] and passes its bootstrap and connection states through [SelfVerifiedNetworkState];
 * everything else is forwarded to [delegate].
 */
internal class SelfVerifiedNetworkTypeObserver(
    private val delegate: NetworkTypeObserver,
    currentDomain: () -> String? = { null },
    log: (String) -> Unit = { Log.i(NETWORK_STATE_LOG_TAG, it) },
    captivePortal: () -> Boolean = { false },
    recentApiOk: () -> Boolean = { false },
    tunnelPresent: () -> Boolean = { false },
    verify: suspend () -> Boolean
) : NetworkTypeObserver {
    // One verifier per role.
    private val bootstrapVerified = SelfVerifiedNetworkState(delegate.bootstrapNetworkState, verify,
        scopeName = "bootstrap", currentDomain = currentDomain, log = log, captivePortal = captivePortal, recentApiOk = recentApiOk,
        tunnelPresent = tunnelPresent)
    // Each verifier has its own mutex and recheck job, so the two roles' probes can run at the
    // same time.
    private val connectionVerified = SelfVerifiedNetworkState(delegate.connectionNetworkState, verify,
        scopeName = "connection", currentDomain = currentDomain, log = log, captivePortal = captivePortal, recentApiOk = recentApiOk,
        tunnelPresent = tunnelPresent)

    // A raw LIMITED appears here as ONLINE until a probe fails and no suppression applies.
    override val bootstrapNetworkState: StateFlow<BootstrapNetworkState> = bootstrapVerified.state
    override val connectionNetworkState: StateFlow<BootstrapNetworkState> = connectionVerified.state

    override fun systemVpnTunnelPresent(): Boolean? = delegate.systemVpnTunnelPresent()

    // A second call is ignored by each verifier, which keeps the first scope.
    fun start(scope: CoroutineScope) {
        bootstrapVerified.start(scope)
        connectionVerified.start(scope)
    }

    /** Asks both role verifiers to re-verify the current channel immediately. */
    fun requestVerification() {
        // Each call acts only after start and while that role's raw state is LIMITED, cancelling
        // any pending recheck delay.
        bootstrapVerified.requestVerification()
        connectionVerified.requestVerification()
    }

    override suspend fun bootstrapInternetReachable(): Boolean = delegate.bootstrapInternetReachable()

    override val networkGeneration: Long get() = delegate.networkGeneration
    override val networkTypeLabel: StateFlow<String> get() = delegate.networkTypeLabel
    override val systemCaptivePortal: Boolean get() = delegate.systemCaptivePortal
    override suspend fun underlyingNetworkReachable(): Boolean = delegate.underlyingNetworkReachable()
}
