/*
 * Decides a probe's outcome by turning the host into addresses, then running a task built from
 * them on ProbeScheduler.executor, which resumes the suspended run() with a Boolean. A bracketed
 * IPv6 host is unwrapped, and IP literals are parsed locally; other hosts go to resolver.client.
 * No addresses means false, with nothing scheduled.
 */
package app.network.dto

import app.billing.TouchDispatchFunction
import app.model.AutoSelectProbe
import app.signal.CancelSignal
import com.google.android.gms.internal.ads.zn
import java.net.InetAddress
import java.util.concurrent.RejectedExecutionException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine

class HostLookupCoroutine(
    private val request: AutoSelectProbe,
    private val resolver: ProbeScheduler,
    private val network: Long,
) {
    suspend fun run(): Boolean {
        var normalized = request.host

        // IPv6 literals may arrive wrapped in brackets
        if (normalized.length >= 2 && normalized.startsWith("[") && normalized.endsWith("]")) {
            normalized = normalized.substring(1, normalized.length - 1)
        }

        var literal: InetAddress? = null

        // IP literals are parsed directly instead of going through the resolver
        if (ProbeScheduler.ipv4Pattern.matches(normalized) || normalized.contains(':')) {
            // A literal that fails to parse leaves literal null, so the host falls through to
            // resolver.client with request.host as given.
            literal = runCatching { InetAddress.getByName(normalized) }
                .getOrNull()
        }

        val addresses = literal?.let { listOf(it) } ?: resolver.client(request.host)

        // Stops here if the caller was cancelled while the addresses were being looked up.
        coroutineContext.ensureActive()

        if (addresses.isEmpty()) {
            return false
        }

        return suspendCancellableCoroutine<Boolean> { continuation ->
            val cancellationLatch = CancelSignal(9)
            val callback = zn(addresses, continuation, resolver, cancellationLatch, request, network)

            continuation.invokeOnCancellation(TouchDispatchFunction(cancellationLatch, 1, callback))

            try {
                ProbeScheduler.executor.execute(callback)
            } catch (_: RejectedExecutionException) {
                // A rejected task never runs, so the latch is cancelled and the probe reports
                // false instead of leaving the coroutine suspended.
                cancellationLatch.cancel()

                if (continuation.isActive) {
                    continuation.resumeWith(Result.success(false))
                }
            }
        }
    }
}
