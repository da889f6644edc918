package app.session2

import kotlinx.coroutines.Deferred

/**
 * Awaits the result of the deferred value.
 */
suspend fun Deferred<*>.acquireResult(): Any? {
    // Suspends until completion; rethrows the exception if the deferred failed or was cancelled.
    return this.await()
}
