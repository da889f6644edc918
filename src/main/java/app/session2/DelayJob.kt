package app.session2

import kotlinx.coroutines.delay

/** Suspends for the given number of milliseconds. */
internal class DelayJob : suspend (Long) -> Unit {
    override suspend fun invoke(delayMillis: Long) {
        // A zero or negative value returns at once. Cancellation ends the wait early by throwing
        // CancellationException.
        delay(delayMillis)
    }
}
