/*
 * Runs one auto-select probe against a shared deadline. The candidate goes into collected only if
 * the probe returns true and the deadline has not passed by then. One Unit is sent on gate on
 * every path that returns normally.
 */
package app.network.dto

import app.model.AutoSelectCandidate
import app.model.AutoSelectProbe
import app.session2.NanoClock
import app.session2.TaggedHolder
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeoutOrNull

suspend fun nodeAutoConnectProbe(deadlineNanos: Long, session: TaggedHolder<NanoClock>, gate: Channel<Unit>, perAttemptTimeoutMs: Long, collected: MutableList<AutoSelectCandidate>, probe: AutoSelectCandidate, handler: AutoSelectProbe) {
    currentCoroutineContext().ensureActive()
    // This is the deadline minus session.extra(), truncated to ms. For example, 5_000_000_000
    // minus 3_200_000_000 ns gives 1800 ms.
    val remainingMs = TimeUnit.NANOSECONDS.toMillis(deadlineNanos - session.extra())
    if (remainingMs <= 0L) {
        gate.send(Unit)
        return
    } else {
        val succeeded = try {
            // The attempt gets the smaller of its own timeout and what is left: 3000 and 1800 give
            // 1800 ms. On a timeout the block yields null, which is not equal to true.
            val timeoutMs = minOf(perAttemptTimeoutMs, remainingMs)
            withTimeoutOrNull(timeoutMs) {
                handler.probe(session)
            } == true
        } catch (cancellationException: CancellationException) {
            currentCoroutineContext().ensureActive()
            false
        } catch (th: Exception) {
            false
        }
        currentCoroutineContext().ensureActive()
        // Only keep the candidate if it answered before the overall deadline
        if (succeeded) {
            if ((deadlineNanos - session.extra()) > 0) {
                collected.add(probe)
            }
        }
        // Sent after the bookkeeping, so whoever receives it sees collected already updated for
        // this probe.
        gate.send(Unit)
    }
}
