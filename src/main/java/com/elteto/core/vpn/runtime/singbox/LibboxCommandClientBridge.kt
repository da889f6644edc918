/*
 * Keeps one Libbox command client connected for the current VPN session and turns its callbacks
 * into runtime state. Status messages become traffic snapshots, or go only to the status observer
 * when one is set. Log lines feed the transport failure tracker. A stream end either publishes the
 * runtime as stopped or, for an expected end, starts a reconnect and a tunnel-exit watch. Call
 * beginSession before ensureConnected for each session, and call disconnect to close the bridge.
 * Mutable fields are guarded by the bridge's monitor, and each attempt records the generations it
 * started under, so callbacks from an outdated attempt are dropped.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.VpnTrafficSnapshot
import com.elteto.core.model.VpnTransportFailure
import io.nekohasekai.libbox.CommandClient
import io.nekohasekai.libbox.CommandClientHandler
import io.nekohasekai.libbox.CommandClientOptions
import io.nekohasekai.libbox.ConnectionEvents
import io.nekohasekai.libbox.LogIterator
import io.nekohasekai.libbox.OutboundGroupIterator
import io.nekohasekai.libbox.StatusMessage
import io.nekohasekai.libbox.StringIterator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Default delay before each tunnel-gone probe; the constructor can override it.
 */
private const val TUNNEL_EXIT_SAMPLE_MILLIS = 500L

private const val TUNNEL_EXIT_MAX_SAMPLES = 10

/**
 * Number of consecutive "gone" probes needed before the runtime is published as stopped.
 */
private const val TUNNEL_EXIT_CONFIRM_SAMPLES = 2

const val TUNNEL_PROCESS_EXIT_REASON = "VPN tunnel process exited."

/**
 * Command 1 is always subscribed and command 0 only when observeOnly is false; the bridge passes
 * observeOnly as true exactly when a status observer is set.
 */
internal fun nativeCommandClient(
    handler: CommandClientHandler,
    observeOnly: Boolean,
): RuntimeCommandClient {
    val options =
        CommandClientOptions().apply {
            addCommand(1)
            if (!observeOnly) addCommand(0)
            statusInterval = 1_000_000_000L
        }
    val client = CommandClient(handler, options)
    // Exposes only connect and disconnect, so the bridge and test factories share one client
    // shape.
    return object : RuntimeCommandClient {
        override fun connect() = client.connect()

        override fun disconnect() = client.disconnect()
    }
}

/** Owns a Libbox command client connection for the status and log stream. */
internal class LibboxCommandClientBridge(
    private val scope: CoroutineScope,
    private val statusObserver: ((VpnTrafficSnapshot) -> Unit)? = null,
    private val clientFactory: (
        CommandClientHandler,
        Boolean,
    ) -> RuntimeCommandClient = ::nativeCommandClient,
    proxyMeterFactory: ((ProxyConnectionsListener) -> RuntimeCommandClient)? = null,
    /** Reports whether the tunnel process is gone; sampled after the command
     *  stream reports an expected end ("EOF"/"Unavailable"). */
    private val tunnelGone: (() -> Boolean)? = null,
    private val tunnelExitSampleMillis: Long = TUNNEL_EXIT_SAMPLE_MILLIS,
    private val externalUserStopRequested: (() -> Boolean)? = null,
) {
    /**
     * Bumped by beginSession and disconnect; attempts and connectors started under an older value
     * are treated as stale.
     */
    private var generation = 0L
    /**
     * Bumped for each connector launched, so a reconnect bound to an earlier connector is refused
     * once a newer one exists.
     */
    private var connectorSequence = 0L
    /**
     * Attempt whose client connected and has not reported a stream end yet; while it is non-null,
     * ensureConnected starts nothing.
     */
    private var activeAttempt: ClientAttempt? = null
    /**
     * True while a connector job is running its retries, which keeps a second connector from
     * starting alongside it.
     */
    private var connecting = false
    private var connectingJob: Job? = null
    /**
     * Set by disconnect. beginSession clears it unless the observer client owner has been closed.
     */
    private var closed = false
    private val transportFailureTracker = LibboxTransportFailureTracker()
    /**
     * Created only when a status observer is set; its close action disconnects a client and
     * ignores any exception.
     */
    private val observerClientOwner = statusObserver?.let {
        StatusObserverClientOwner<RuntimeCommandClient> { client ->
            runCatching { client.disconnect() }
        }
    }

    // Only used when no status observer is set.
    private val proxyMeter = proxyMeterFactory
        ?.takeIf { statusObserver == null }
        ?.let { ProxyTrafficMeterClient(scope, it) }
    /** Last reported (uplinkTotal, downlinkTotal). A decrease means the
     *  cumulative counters were reset, so the proxy meter is restarted. */
    private var lastStatusTotals: Pair<Long, Long>? = null

    /** Starts a new listener generation. A status stream owned by the previous
     *  generation can neither publish nor enter the reconnect path. */
    fun beginSession(endpointPort: Int) {
        // The previous job and attempt are detached under the lock and shut down only after the
        // lock is released.
        val previousAttempt: ClientAttempt?
        val previousJob: Job?
        synchronized(this) {
            generation += 1
            // With a status observer, the bridge stays closed once its
            // observer client owner has been closed.
            closed = observerClientOwner != null && observerClientOwner.isClosed
            previousAttempt = activeAttempt
            previousJob = connectingJob
            activeAttempt = null
            connectingJob = null
            connecting = false
            // Stores the new endpoint port, where ports outside 1..65535 disable the TCP timeout
            // check, and drops any unconsumed failure.
            transportFailureTracker.beginSession(endpointPort)
            // With no previous totals, the first status of the new session cannot trigger a proxy
            // meter restart.
            lastStatusTotals = null
        }
        previousJob?.cancel()
        previousAttempt?.let(::closeAttempt)
        // Restart the proxy meter for the new session.
        proxyMeter?.restart()
    }

    /** Consumes the transport failure recorded by the failure tracker. */
    fun consumeTransportFailure(): VpnTransportFailure? =
        transportFailureTracker.consume()

    /** Starts the proxy meter unless closed, then connects the command client
     *  unless it is already connected or connecting. */
    fun ensureConnected() {
        // The proxy meter exists only when no status observer is set.
        proxyMeter?.let {
            if (!synchronized(this) { closed }) {
                it.ensureStarted()
            }
        }
        ensureConnected(expectedAttempt = null)
    }

    /** A null expectation is used for the initial start; a reconnect is bound
     *  to the attempt that disconnected. */
    private fun ensureConnected(expectedAttempt: ClientAttempt?) {
        // The job is created LAZY and recorded as connectingJob under the lock, then started after
        // the lock is released, so its finally block always sees itself recorded.
        val startedAttempt = synchronized(this) {
            // Refuses when closed, connected or already connecting. A reconnect is also refused
            // when a newer session or connector exists or, without a status observer, when the
            // runtime session generation has moved on.
            if (closed || activeAttempt != null || connecting || (
                expectedAttempt != null &&
                    (
                        generation != expectedAttempt.generation ||
                            connectorSequence != expectedAttempt.connectorSequence ||
                            (
                                statusObserver == null &&
                                    VpnRuntimeCoordinator.sessionGeneration !=
                                    expectedAttempt.runtimeGeneration
                                )
                        )
                )
            ) {
                return
            }
            connecting = true
            val attemptGeneration = generation
            connectorSequence += 1L
            val attemptSequence = connectorSequence
            val runtimeGeneration = VpnRuntimeCoordinator.sessionGeneration
            val startedJob = scope.launch(start = CoroutineStart.LAZY) {
                // Whether this connector is still the current one.
                fun isCurrent(): Boolean =
                    !closed &&
                        generation == attemptGeneration &&
                        connectorSequence == attemptSequence &&
                        (
                            statusObserver != null ||
                                VpnRuntimeCoordinator.sessionGeneration == runtimeGeneration
                            )
                try {
                    // Makes up to four tries with waits of 500, 1000 and 1500 ms between them. Any
                    // try that completes normally ends the job.
                    repeat(4) { retryIndex ->
                        if (!synchronized(this@LibboxCommandClientBridge) { isCurrent() }) return@launch
                        val attempt = ClientAttempt(
                            generation = attemptGeneration,
                            connectorSequence = attemptSequence,
                            runtimeGeneration = runtimeGeneration,
                        )
                        // An exception from the factory, from connect or from the bookkeeping
                        // closes this attempt's client and falls through to the next retry.
                        runCatching {
                            val handler = ClientHandler()
                            val client = clientFactory(
                                handler,
                                statusObserver != null,
                            )
                            // Set after the factory returns. A callback that arrives earlier sees
                            // a null attempt, which withAttempt ignores.
                            handler.attempt = attempt

                            // Record the client on the attempt before connect() so
                            // a failed or superseded attempt can still be closed.
                            val disconnectUnclaimed = synchronized(this@LibboxCommandClientBridge) {
                                if (isCurrent()) {
                                    attempt.client = client
                                    false
                                } else {
                                    true
                                }
                            }
                            // A connector superseded before connect still disconnects the client
                            // it built, because the attempt never took ownership of it.
                            if (disconnectUnclaimed) {
                                runCatching { client.disconnect() }
                                return@launch
                            }

                            client.connect()

                            // Rechecked after connect, because the session may have changed while
                            // connect was running. Only then is the attempt published as active
                            // and the connecting state released.
                            val disconnectAfterBarrier = synchronized(this@LibboxCommandClientBridge) {
                                if (!isCurrent()) {
                                    true
                                } else {
                                    activeAttempt = attempt
                                    connecting = false
                                    connectingJob = null
                                    false
                                }
                            }
                            if (disconnectAfterBarrier) {
                                closeAttempt(attempt)
                                return@launch
                            }
                        }.onFailure {
                            closeAttempt(attempt)
                        }.onSuccess {
                            // Normal completion means the attempt was adopted, so no further
                            // retries run.
                            return@launch
                        }
                        if (retryIndex < 3) delay((retryIndex + 1) * 500L)
                    }
                } finally {
                    // Clears the connecting state only if no newer session or connector has taken
                    // over, so a cancelled old job cannot reset a newer connector.
                    synchronized(this@LibboxCommandClientBridge) {
                        if (generation == attemptGeneration && connectorSequence == attemptSequence) {
                            connecting = false
                            connectingJob = null
                        }
                    }
                }
            }
            connectingJob = startedJob
            startedJob
        }
        startedAttempt.start()
    }

    /**
     * Closes the bridge until the next beginSession reopens it. The generation bump makes
     * in-flight connectors and callbacks stale, and the cleanup runs outside the lock.
     */
    fun disconnect() {
        val attempt: ClientAttempt?
        val job: Job?
        synchronized(this) {
            closed = true
            generation += 1
            attempt = activeAttempt
            job = connectingJob
            activeAttempt = null
            connectingJob = null
            connecting = false
        }
        job?.cancel()
        observerClientOwner?.close()
        attempt?.let(::closeAttempt)
        proxyMeter?.stop()
    }

    /**
     * Caller must hold the lock. An attempt owns the bridge only while it is the active attempt of
     * the current generation and, without a status observer, of the current runtime session.
     */
    private fun owns(attempt: ClientAttempt?): Boolean =
        attempt != null &&
            !closed &&
            generation == attempt.generation &&
            activeAttempt == attempt &&
            (
                statusObserver != null ||
                    VpnRuntimeCoordinator.sessionGeneration == attempt.runtimeGeneration
                )

    /**
     * Returns null without running the action when the attempt does not own the bridge. Without a
     * status observer, the action runs inside VpnRuntimeCoordinator.withSessionGeneration for the
     * attempt's runtime generation.
     */
    private fun <T> withAttempt(attempt: ClientAttempt?, action: () -> T): T? =
        synchronized(this) {
            if (!owns(attempt)) {
                null
            } else if (statusObserver != null) {
                action()
            } else {
                VpnRuntimeCoordinator.withSessionGeneration(checkNotNull(attempt).runtimeGeneration) {
                    action()
                }
            }
        }

    /** After the command stream reports an expected end ("EOF"/"Unavailable"),
     *  samples the tunnel-gone probe a bounded number of times and, only while
     *  this attempt's session is still current and the runtime still says
     *  Connected, publishes the runtime as stopped through the ordinary
     *  disconnect path. The tunnel must be reported gone by two consecutive
     *  probes one sample interval apart. */
    private fun watchTunnelExit(attempt: ClientAttempt) {
        // The watch runs only when a probe is supplied and no status observer is set.
        val probe = tunnelGone?.takeIf { statusObserver == null } ?: return
        scope.launch {
            var consecutiveGone = 0
            // Makes at most ten probes, one after each delay. A probe that throws counts as not
            // gone and resets the streak. With 500 ms, the earliest confirmation is the second
            // probe, about 1 s after the stream end.
            repeat(GONE_FOLLOW_UP_SAMPLES) {
                delay(tunnelExitSampleMillis)
                if (!watchesConnectedSession(attempt)) return@launch
                val gone = runCatching { probe() }.getOrDefault(false)
                consecutiveGone = if (gone) consecutiveGone + 1 else 0
                if (consecutiveGone >= TUNNEL_EXIT_CONFIRM_SAMPLES) {
                    // Rechecked under the lock so the stop is not published for a session that
                    // ended during the last probe.
                    synchronized(this@LibboxCommandClientBridge) {
                        if (watchesConnectedSession(attempt)) {
                            VpnRuntimeCoordinator.withSessionGeneration(attempt.runtimeGeneration) {
                                publishRuntimeStopped("VPN tunnel process exited.")
                            }
                        }
                    }
                    return@launch
                }
            }
        }
    }

    /** Publishes the runtime as disconnected; as a user-initiated stop when the
     *  external user-stop check reports one. */
    private fun publishRuntimeStopped(reason: String) {
        // If the external check throws, the stop is treated as not requested by the user.
        val requested = runCatching {
            externalUserStopRequested?.invoke() == true
        }.getOrElse { false }
        // A user stop is marked user-initiated and published without a reason; any other stop
        // carries the given reason.
        if (requested) {
            VpnRuntimeCoordinator.markUserInitiated(value = true)
            VpnRuntimeCoordinator.updateDisconnected()
        } else {
            VpnRuntimeCoordinator.updateDisconnected(reason)
        }
    }

    /** True while the attempt's session is still current and the runtime
     *  reports Connected. */
    private fun watchesConnectedSession(attempt: ClientAttempt): Boolean = synchronized(this) {
        !closed &&
            generation == attempt.generation &&
            VpnRuntimeCoordinator.sessionGeneration == attempt.runtimeGeneration &&
            VpnRuntimeCoordinator.state.value is VpnConnectionState.Connected
    }

    /**
     * closeClaimed is checked and set under the lock, so each client is disconnected at most once
     * even when several paths close the same attempt. An attempt with no recorded client is not
     * claimed.
     */
    private fun closeAttempt(attempt: ClientAttempt) {
        val client: RuntimeCommandClient? = synchronized(this) {
            val ownedClient = attempt.client
            if (ownedClient == null || attempt.closeClaimed) {
                null
            } else {
                attempt.closeClaimed = true
                ownedClient
            }
        }
        if (client != null) {
            runCatching { client.disconnect() }
        }
    }

    /**
     * Identifies one connection try by the bridge generation, the connector sequence and the
     * runtime session generation it started under.
     */
    private class ClientAttempt(
        val generation: Long,
        val connectorSequence: Long,
        val runtimeGeneration: Long,
    ) {
        var client: RuntimeCommandClient? = null
        var closeClaimed = false
        var streamDisconnected = false
    }

    /**
     * The connected, disconnected, status and log callbacks all go through withAttempt, so a stale
     * or unassigned attempt is ignored.
     */
    private inner class ClientHandler : CommandClientHandler {
        var attempt: ClientAttempt? = null

        /**
         * Publishes the connected state only when no status observer is set.
         */
        override fun connected() {
            withAttempt(attempt) {
                if (statusObserver == null) VpnRuntimeCoordinator.updateConnected()
            }
        }

        /**
         * Matching ignores case, so a message such as "read: eof" also counts as an expected end.
         */
        override fun disconnected(message: String) {
            // "EOF"/"Unavailable" marks an expected stream end that is followed
            // by a reconnect and the tunnel exit watch.
            val expectedShutdown = message.contains("EOF", ignoreCase = true) ||
                message.contains("Unavailable",
                ignoreCase = true)
            // Clearing activeAttempt lets ensureConnected start again. The block returns the
            // attempt and the current connecting job for follow-up work outside the lock.
            withAttempt(attempt) {
                val owned = checkNotNull(attempt)
                owned.streamDisconnected = true
                val client = owned.client
                if (client != null) observerClientOwner?.releaseDisconnected(client)
                activeAttempt = null
                // Any other stream end publishes the runtime as stopped.
                if (!expectedShutdown && statusObserver == null) {
                    publishRuntimeStopped(
                        reason = message.ifBlank { "VPN runtime disconnected." },
                    )
                }
                owned to connectingJob
            }?.let { (disconnectedAttempt, previousConnectJob) ->
                closeAttempt(disconnectedAttempt)
                // Outside the lock, the client is closed. For an expected end, the tunnel watch
                // starts, and a reconnect runs after 500 ms and after any earlier connector has
                // finished; that reconnect is bound to this attempt, so it is refused if the
                // session has moved on.
                if (expectedShutdown) watchTunnelExit(disconnectedAttempt)
                if (expectedShutdown) scope.launch {
                    delay(500)
                    previousConnectJob?.join()
                    ensureConnected(disconnectedAttempt)
                }
            }
        }

        /**
         * The snapshot is stamped with wall-clock time when the status arrives.
         */
        override fun writeStatus(message: StatusMessage) {
            publishStatus(
                attempt,
                VpnTrafficSnapshot(
                    message.uplink,
                    message.downlink,
                    message.uplinkTotal,
                    message.downlinkTotal,
                    message.connectionsIn,
                    message.connectionsOut,
                    System.currentTimeMillis(),
                ),
            )
        }

        /**
         * Logs are recorded only for the owning attempt, and a null message is recorded as an
         * empty string.
         */
        override fun writeLogs(messageList: LogIterator) {
            withAttempt(attempt) {
                while (messageList.hasNext()) {
                    transportFailureTracker.recordLog(messageList.next().message.orEmpty())
                }
            }
        }

        /**
         * Callbacks the bridge does not use are accepted and ignored.
         */
        override fun clearLogs() = Unit
        override fun initializeClashMode(modeList: StringIterator, currentMode: String) = Unit
        override fun updateClashMode(newMode: String) = Unit
        override fun writeGroups(message: OutboundGroupIterator) = Unit
        override fun setDefaultLogLevel(level: Int) = Unit
        override fun writeConnectionEvents(events: ConnectionEvents) = Unit
    }

    /**
     * When a status observer is set, the snapshot goes only to the observer.
     */
    private fun publishStatus(attempt: ClientAttempt?, snapshot: VpnTrafficSnapshot) {
        var restartProxyMeter = false
        withAttempt(attempt) {
            if (statusObserver != null) {
                statusObserver.invoke(snapshot)
                return@withAttempt
            }
            val previous = lastStatusTotals
            // A drop in either cumulative total means the counters were reset. For example,
            // previous (5000, 9000) and now (120, 9500) restarts the meter, and that snapshot
            // carries no proxy traffic.
            restartProxyMeter = proxyMeter != null && previous != null && (
                snapshot.totalBytesSent < previous.first ||
                    snapshot.totalBytesReceived < previous.second
                )
            lastStatusTotals = snapshot.totalBytesSent to snapshot.totalBytesReceived
            VpnRuntimeCoordinator.updateTraffic(
                snapshot.copy(
                    proxyTraffic = if (restartProxyMeter) null else proxyMeter?.counters,
                ),
            )
        }
        // The restart runs after the lock is released.
        if (restartProxyMeter) proxyMeter?.restart()
    }

    private companion object {
        /**
         * Upper bound on tunnel-gone probes in one watch.
         */
        const val GONE_FOLLOW_UP_SAMPLES = 10
    }
}
