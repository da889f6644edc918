/*
 * Runs a blocking host lookup on a shared two-thread pool and exposes it as a cancellable suspend
 * call. Each lookup is wrapped in a FutureTask that resumes the coroutine only while it is still
 * active. Cancellation interrupts the task and removes it from the queue.
 */
package com.elteto.core.network

import java.net.InetAddress
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.FutureTask
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

internal class LegacyProbeDns(
    private val lookup: (String) -> List<InetAddress>,
) {
    suspend fun resolve(host: String): List<InetAddress> = suspendCancellableCoroutine { continuation ->
        val task = FutureTask<Unit> {
            try {
                val addresses = lookup(host)
                if (continuation.isActive) continuation.resume(addresses)
            } catch (error: Exception) {
                if (continuation.isActive) continuation.resumeWithException(error)
            }
        }
        // Cancelling the coroutine interrupts a running lookup and removes a queued one, so it no
        // longer takes a queue slot or waits for a worker.
        continuation.invokeOnCancellation {
            task.cancel(true)
            workers.remove(task)
        }
        try {
            workers.execute(task)
            // If cancellation fired before submission, the handler's remove found nothing in the
            // queue, so the now-queued task is dropped here.
            if (!continuation.isActive) {
                task.cancel(true)
                workers.remove(task)
            }
        } catch (_: RejectedExecutionException) {
            // Pool and queue are full: report no addresses instead of failing.
            task.cancel(false)
            if (continuation.isActive) continuation.resume(emptyList())
        }
    }

    companion object {
        // Small bounded pool of daemon threads for the blocking lookups.
        private val workers = ThreadPoolExecutor(
            2,
            2,
            30,
            TimeUnit.SECONDS,
            ArrayBlockingQueue(80),
        ) { runnable -> Thread(runnable, "elteto-legacy-probe-dns").apply { isDaemon = true } }.apply {
            // Lets both core threads exit after 30 idle seconds instead of staying alive.
            allowCoreThreadTimeOut(true)
        }
    }
}
