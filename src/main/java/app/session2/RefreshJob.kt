/*
 * Runs ClearPendingStateJob, built from the crash reporter, under withContext on that reporter's
 * io context and suspends until it returns.
 */
package app.session2

import app.runtime.AppContainer
import kotlinx.coroutines.withContext

class RefreshJob(private val appContainer: AppContainer) {
    suspend operator fun invoke() {
        val registry = appContainer.crashReporter
        withContext(registry.io, ClearPendingStateJob(registry))
    }
}
