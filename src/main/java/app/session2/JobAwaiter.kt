/*
 * Runs the block in a child async coroutine and waits for it to finish.
 */
package app.session2

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive

class JobAwaiter(
    private val block: suspend () -> Unit,
) {
    suspend fun CoroutineScope.await() {
        try {
            async { block() }.await()
        } catch (e: CancellationException) {
            // A cancellation that came only from the child is swallowed here; this rethrows only
            // if the caller's own coroutine is cancelled.
            coroutineContext.ensureActive()
        }
        coroutineContext.ensureActive()
    }
}
