/*
 * Deletes every diagnostic log file while holding the shared log lock, then has the owner
 * recompute the cache size.
 */
package app.session2

import app.storage.DiagnosticLogs

class CacheClearer(
    private val manager: AccountOwner,
) {
    suspend fun clear() {
        val context = manager.dependencies.runtime.context
        synchronized(DiagnosticLogs.lock) {
            DiagnosticLogs.listLogFiles(context).forEach { f ->
                // Best-effort: a failed deletion is ignored.
                runCatching { f.delete() }
            }
        }
        // This runs after the lock is released, so the new size includes the deletions.
        manager.updateCacheSize()
    }
}
