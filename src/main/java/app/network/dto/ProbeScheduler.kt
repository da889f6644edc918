/*
 * Suspends until an endpoint probe reaches a terminal state or a timeout passes. waitForProbe
 * registers a listener on settings under the probe's endpoint key. On each notification it checks
 * store for the probe's latest status, and it unregisters the listener on completion or
 * cancellation.
 */
package app.network.dto

import adapters.SupplierAdapter
import app.model.AutoSelectProbe
import app.session2.FunctionReferenceAdapter
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class ProbeScheduler(
    private val client: ApiDomainCandidateSerializer,
    private val store: SupplierAdapter,
    private val settings: FunctionReferenceAdapter,
) {
    /**
     * Returns the probe's supported flag once the probe is terminal. On timeout, withTimeoutOrNull
     * yields null, which the == true comparison turns into false. timeoutMs must be positive.
     */
    suspend fun waitForProbe(probe: AutoSelectProbe, timeoutMs: Long): Boolean {
        require(timeoutMs > 0L)
        return withTimeoutOrNull(timeoutMs) {
            suspendCancellableCoroutine<Boolean> { cont ->
                val key = probe.endpointKey
                // Declared lateinit so that the lambda can pass itself to settings.remove.
                lateinit var callback: (List<OkHostEntry>) -> Unit
                callback = {
                    val latest = store.probes().firstOrNull { p -> p === probe } ?: probe
                    if (latest.status in TERMINAL_PROBE_STATES) {
                        try { settings.remove(key, callback) } catch (_: Throwable) {}
                        // The isActive check stops a resume after cancellation or after a second
                        // terminal notification.
                        if (cont.isActive) cont.resume(latest.supported)
                    }
                }
                settings.addListener(key, callback)

                cont.invokeOnCancellation {
                    try { settings.remove(key, callback) } catch (_: Throwable) {}
                }

                // Emit current value once in case it's already terminal.
                try { callback(emptyList()) } catch (_: Throwable) {}
            }
        } == true
    }

    companion object {
        // Matches a dotted-quad IPv4 address.
        private val ipv4Pattern =
            Regex("(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}")

        /**
         * Six fixed threads with a bounded queue of 80 tasks; idle threads, core ones included,
         * end after 30 seconds.
         */
        private val executor: ThreadPoolExecutor = ThreadPoolExecutor(
            6,
            6,
            30L,
            TimeUnit.SECONDS,
            ArrayBlockingQueue<Runnable>(80),
            NamedDaemonThreadFactory(),
        ).apply {
            allowCoreThreadTimeOut(true)
        }
    }
}
