/*
 * Resolves a host name to addresses on one Network and suspends the caller until a list of
 * InetAddress arrives. On API 29 and later the platform DnsResolver does the lookup, given a
 * CancellationSignal registered through invokeOnCancellation and a DnsAnswerCallback that holds
 * the continuation. Earlier versions run the lookup as a FutureTask on RequestExecutor's shared
 * ThreadPoolExecutor, and that task is registered for cancellation in the same way.
 */
package app.network.dto

import android.net.DnsResolver
import android.net.Network
import android.os.Build
import android.os.CancellationSignal
import app.coroutine.CancelLambda
import app.session2.NetworkLambda
import app.task.LookupTaskLambda
import java.net.InetAddress
import java.util.concurrent.FutureTask
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class DnsLookup(
    private val dependencies: DnsDependencies,
    private val network: Network,
) {
    suspend operator fun invoke(host: String): Any? {
        return if (Build.VERSION.SDK_INT >= 29) {
            suspendCancellableCoroutine<List<InetAddress>> { continuation ->
                val cancellationSignal = CancellationSignal()
                continuation.invokeOnCancellation(CancelLambda(2, cancellationSignal))
                g1.z0_2.o(DnsResolver.getInstance(), network, host, cancellationSignal, DnsAnswerCallback(continuation))
            }
        } else {
            // Before API 29 the lookup runs as a blocking task on the shared executor.
            val loopThreadAlwaysEmpty = RequestExecutor(NetworkLambda(network, 1))
            suspendCancellableCoroutine<List<InetAddress>> { continuation ->
                val futureTask = FutureTask(LookupTaskLambda(loopThreadAlwaysEmpty, host, continuation, 8))
                continuation.invokeOnCancellation(CancelLambda(3, futureTask))
                try {
                    val executor: ThreadPoolExecutor = RequestExecutor.executor
                    executor.execute(futureTask)
                    // The coroutine may be cancelled while the task is being queued. In that case
                    // the task is interrupted and removed, so it does not hold a pool slot.
                    if (!continuation.isActive) {
                        futureTask.cancel(true)
                        executor.remove(futureTask)
                    }
                } catch (_: RejectedExecutionException) {
                    // The task never ran, so it is cancelled without an interrupt. The caller then
                    // gets an empty list instead of an exception, unless it was already cancelled.
                    futureTask.cancel(false)
                    if (continuation.isActive) {
                        continuation.resume(emptyList())
                    }
                }
            }
        }
    }
}
