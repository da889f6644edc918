/*
 * Polls the session on the IO dispatcher for as long as the scope is active, pausing between polls
 * until a signal arrives on session.sixth or thirty seconds pass; errors from a poll go to
 * session.fifth and the loop keeps going.
 */
package app.billing

import app.diagnostics.DiagnosticsHelper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class PollingLoop(private val session: DiagnosticsHelper) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            // Drain pending wake-up signals before polling.
            while (session.sixth.tryReceive().isSuccess) {
            }
            try {
                withContext(Dispatchers.IO) {
                    pollSession(session)
                }
            } catch (error: CancellationException) {
                // Rethrown so that cancellation ends the loop instead of being reported through
                // fifth.
                throw error
            } catch (error: Exception) {
                session.fifth.invoke(error)
            }
            withTimeoutOrNull(30_000) {
                session.sixth.receive()
            }
        }
    }
}
