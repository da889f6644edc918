/*
 * Keeps a ProxyTrafficMeter fed by one RuntimeCommandClient at a time, reconnecting after
 * failures, and exposes counters only once data has arrived. A generation number, bumped by
 * restart and stop, invalidates everything started earlier; an attempt number, bumped per connect
 * and retry, invalidates callbacks from older clients within a generation. Shared fields are
 * guarded by this object's monitor, while client creation, connect and disconnect run outside it,
 * so every callback rechecks both numbers before touching state.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.ProxyTrafficCounters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ProxyTrafficMeterClient(
    private val scope: CoroutineScope,
    private val clientFactory: (ProxyConnectionsListener) -> RuntimeCommandClient,
    private val retryDelayMillis: Long = RETRY_DELAY_MILLIS,
) {
    private val meter = ProxyTrafficMeter()
    private var client: RuntimeCommandClient? = null
    private var generation = 0L
    private var attemptSequence = 0L
    private var live = false
    private var running = false

    /**
     * Null until the current attempt delivers a batch, and again after retry or retire clears
     * live.
     */
    @get:Synchronized
    val counters: ProxyTrafficCounters?
        get() = if (live) meter.counters() else null

    fun restart() {
        // With keepRunning true, retire returns the new generation rather than null.
        val expected = retire(keepRunning = true) ?: return
        meter.restart()
        connect(expected)
    }

    fun ensureStarted() {
        // Two racing callers may both restart; the later generation supersedes the earlier one.
        if (synchronized(this) { running }) return
        restart()
    }

    fun stop() {
        retire(keepRunning = false)
    }

    // Starts a new generation, drops the current client and returns the generation only while running.
    private fun retire(keepRunning: Boolean): Long? {
        val (current, stale) = synchronized(this) {
            generation += 1
            running = keepRunning
            live = false
            (generation to client).also { client = null }
        }
        stale?.runCatching { disconnect() }
        return if (keepRunning) current else null
    }

    private fun connect(expected: Long) {
        val attempt = synchronized(this) {
            if (generation != expected) return
            ++attemptSequence
        }
        scope.launch {
            val listener = object : ProxyConnectionsListener {
                override fun onConnections(reset: Boolean, connections: List<MeteredConnection>) {
                    synchronized(this@ProxyTrafficMeterClient) {
                        if (generation != expected || attemptSequence != attempt) return
                        meter.apply(reset, connections)
                        live = true
                    }
                }

                override fun onDisconnected(message: String) = retry(expected, attempt)
            }
            val created = runCatching { clientFactory(listener) }.getOrNull()
            if (created == null) {
                retry(expected, attempt)
                return@launch
            }
            val accepted = synchronized(this@ProxyTrafficMeterClient) {
                if (generation != expected || attemptSequence != attempt) {
                    false
                } else {
                    client = created
                    true
                }
            }
            if (!accepted) {
                created.runCatching { disconnect() }
                return@launch
            }
            // A failed connect is handled like a disconnect: retry takes back and disconnects the
            // client stored above.
            if (runCatching { created.connect() }.isFailure) retry(expected, attempt)
        }
    }

    private fun retry(expected: Long, attempt: Long) {
        val stale = synchronized(this) {
            if (generation != expected || attemptSequence != attempt) return
            // Advancing the attempt makes a second retry for the same attempt return early, so a
            // connect failure followed by onDisconnected schedules only one reconnect.
            attemptSequence = attempt + 1
            live = false
            client.also { client = null }
        }
        stale?.runCatching { disconnect() }
        scope.launch {
            delay(retryDelayMillis)
            // connect rechecks the generation, so a restart or stop during the delay drops this
            // attempt.
            connect(expected)
        }
    }

    companion object {
        const val RETRY_DELAY_MILLIS = 1_000L
    }
}
