/*
 * Applies a debug file logging switch: it sets the in-memory flag, stores it in shared
 * preferences, submits it to DiagnosticLogs, then refreshes the view model's cache size.
 */
package app.session2

import android.content.Context
import app.storage.DiagnosticLogs
import kotlinx.coroutines.withContext

internal class LogPolicyCoroutine(
    private val viewModel: VpnViewModel,
    private val value: Boolean,
) {
    suspend fun run() {
        val store = viewModel.container.bootstrapStore
        val appContext = store.appContextAlt
        DiagnosticLogs.loggingEnabled = value
        appContext.applicationContext
            .getSharedPreferences("elteto_log_policy", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("debug_file_logging_enabled", value)
            .apply()
        // Only the DiagnosticLogs submission moves to the store's IO context. The rest runs on the
        // caller's context.
        withContext(store.ioContext) {
            DiagnosticLogs.submitSuspend(value)
        }
        viewModel.updateCacheSize()
    }
}
