/*
 * Maps a bootstrap failure to a BootstrapFailureCode and reports each result with its
 * classification time. classifyFailure tests in order the network state, clock suspicion,
 * connectivity probes for I/O errors, socket timeouts, maintenance mode and 5xx statuses, falling
 * back to A1. The last neutral probe result, time and network generation are shared fields guarded
 * by probeMutex, so concurrent classifications probe one at a time and reuse the answer.
 */
package com.elteto.feature.bootstrap

import com.elteto.core.network.BackendApiException
import com.elteto.core.network.SystemClockSuspicion
import com.elteto.core.network.toBackendApiException
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BootstrapNetworkClassifier(
    private val state: StateFlow<BootstrapNetworkState>,
    private val neutralProbe: suspend () -> Boolean,
    private val apiProbe: suspend () -> Boolean,
    private val maintenanceMode: () -> Boolean = { false },
    private val vpnActive: () -> Boolean = { false },
    private val nowMillis: () -> Long = System::currentTimeMillis,
    private val networkGeneration: () -> Long = { 0L },
    private val reportDiagnostic: (
        BootstrapFailureCode,
        Throwable,
        Long,
    ) -> Unit = { _, _, _ -> },
) {

    private val probeMutex = Mutex()
    private var neutralCheckedAt = 0L
    private var neutralResult: Boolean? = null
    private var neutralGeneration = Long.MIN_VALUE

    // Any exception from apiProbe counts as unreachable, and a probe still running after 30 s
    // yields false.
    suspend fun serviceReachable(): Boolean =
        withTimeoutOrNull(30_000L) { safelyProbe(apiProbe) } ?: false

    suspend fun classify(error: Throwable): BootstrapFailureCode {
        val startedAt = nowMillis()
        val networkError = error.toBackendApiException()
        val code = classifyFailure(networkError)
        // Elapsed time is clamped to zero so a clock stepping backwards never reports a negative
        // duration.
        reportDiagnostic(code, networkError, (nowMillis() - startedAt).coerceAtLeast(0L))
        return code
    }

    private suspend fun classifyFailure(error: Throwable): BootstrapFailureCode {
        // A non-ONLINE state decides the code before any probe runs.
        when (state.value) {
            BootstrapNetworkState.OFFLINE -> return BootstrapFailureCode.N1
            BootstrapNetworkState.LIMITED -> return BootstrapFailureCode.N2
            BootstrapNetworkState.ONLINE -> Unit
        }

        if (SystemClockSuspicion.isSuspected(error)) return BootstrapFailureCode.T1

        // SocketTimeoutException is an IOException, so a timeout reaches N4 only after both probes
        // succeed.
        if (error is IOException && !vpnActive()) {
            // The neutral probe result is reused for 30 s while the network generation is unchanged.
            val connectedToInternet = probeMutex.withLock {
                val now = nowMillis()
                val generation = networkGeneration()
                val cached = neutralResult != null &&
                    now - neutralCheckedAt < 30_000L &&
                    now >= neutralCheckedAt &&
                    generation == neutralGeneration
                if (!cached) {
                    // A probe timeout or exception stores false, which is then cached like any
                    // other result.
                    neutralResult = withTimeoutOrNull(BOOTSTRAP_NETWORK_VERIFY_TIMEOUT_MS) {
                        safelyProbe(neutralProbe)
                    } ?: false
                    neutralCheckedAt = nowMillis()
                    neutralGeneration = generation
                }
                neutralResult == true
            }
            if (!connectedToInternet || !serviceReachable()) return BootstrapFailureCode.N3
        }

        if (error is SocketTimeoutException) return BootstrapFailureCode.N4
        if (maintenanceMode()) return BootstrapFailureCode.S1
        if (error is BackendApiException) {
            val status = error.statusCode
            // For example, status 503 with code "external_node_offline" skips S2 and ends at A1,
            // while 503 with any other or null code gives S2.
            if (status != null && status in 500..599 &&
                error.code?.equals("EXTERNAL_NODE_OFFLINE", ignoreCase = true) != true
            ) {
                return BootstrapFailureCode.S2
            }
        }
        return BootstrapFailureCode.A1
    }

    private suspend fun safelyProbe(probe: suspend () -> Boolean): Boolean = try {
        probe()
    } catch (cancellationException: CancellationException) {
        throw cancellationException
    } catch (_: Exception) {
        false
    }

    private companion object {
        const val BOOTSTRAP_NETWORK_VERIFY_TIMEOUT_MS = 5_000L
    }
}
