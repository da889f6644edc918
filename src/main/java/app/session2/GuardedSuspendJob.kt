package app.session2

import kotlinx.coroutines.CoroutineScope

/** Runs the coordinator's loop, ignoring any failure. */
internal class GuardedSuspendJob(
    private val worker: BoostCoordinator,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Catching Throwable also swallows CancellationException, so a cancelled runLoop ends
        // quietly instead of propagating.
        try {
            worker.runLoop()
        } catch (ignored: Throwable) {
            // failures are ignored
        }
    }
}
