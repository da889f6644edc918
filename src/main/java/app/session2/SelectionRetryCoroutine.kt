/*
 * Sends an automatic-selection activity report on the reporter's IO dispatcher, so the caller's
 * context does not run the report itself.
 */
package app.session2

import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

/**
 * Best-effort selection activity reporting: failures other than cancellation are logged, not thrown.
 */
suspend fun selectionRetry(vm: VpnViewModel, source: String, locationStatus: String, statusLabel: String, selectedLabel: String) {
    try {
        val reporter = vm.appContext.autoLaunchReporter
        withContext(reporter.dispatchers.io) {
            reporter.report(source, locationStatus, statusLabel, selectedLabel)
        }
    } catch (cancelled: CancellationException) {
        // Cancellation is rethrown so the calling coroutine still stops. Other errors only log the
        // event source and the exception class.
        throw cancelled
    } catch (error: Throwable) {
        vm.logDiagnostic(
            "Automatic selection activity failed event=$source type=${error.javaClass.simpleName}",
        )
    }
}
