/*
 * Awaits a first latency reading from the coroutine's frame clock, then keeps awaiting new
 * readings into the counter until a reading reaches 800.
 */
package app.session2

import app.callbacks.FrameCallback
import app.runtime.FrameClocks
import app.runtime.LongCounter
import kotlin.coroutines.coroutineContext

private suspend fun latencyPollingJob(counter: LongCounter) {
    val initialLatency = (FrameClocks.of(coroutineContext).awaitLatency(FrameCallback(28)) as Number).toLong()

    // Polls until the counter reaches 800, always relative to the first reading.
    while (counter.count < 800L) {
        // The transform is rebuilt on each pass from the first reading only, so waiting continues
        // for as long as the readings stay below 800.
        val initialLatencyLevel = ConnectionStateTransform(0, initialLatency)
        counter.count = (FrameClocks.of(coroutineContext).awaitLatency(initialLatencyLevel) as Number).toLong()
    }
}
