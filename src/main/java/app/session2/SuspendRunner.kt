/*
 * Runs suspending blocks and returns their failures as values instead of throwing them, while
 * cancellation still propagates.
 */
package app.session2

import app.model.LoggedOutState
import kotlinx.coroutines.CancellationException

object SuspendRunner {
    suspend fun runCatchingSuspend(block: suspend () -> Unit): Throwable? {
        return try {
            block()
            null
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Throwable) {
            throwable
        }
    }

    suspend fun awaitCondition(
        shouldCheck: Boolean,
        check: suspend () -> Boolean,
        fetch: () -> Any?,
    ): Boolean {
        if (!shouldCheck) return false
        // Short-circuits: fetch runs only when check returns true, and shouldCheck=false skips
        // both.
        return check() && fetch() != LoggedOutState
    }

    suspend fun runCatchingWithFallback(
        doFallback: Boolean,
        block: suspend () -> Unit,
        fallback: suspend () -> Unit,
    ): ForegroundMetadataSyncResult {
        val failure = runCatchingSuspend(block)
        // The result pairs the block's failure with the fallback's failure. The fallback runs even
        // after the block succeeds, and a null slot means the step succeeded or did not run.
        if (!doFallback) return ForegroundMetadataSyncResult(failure, null)
        return ForegroundMetadataSyncResult(failure, runCatchingSuspend(fallback))
    }
}
