/*
 * Runs a preflight query on the repository's IO dispatcher and counts every finished run,
 * successful or failed, in the shared stats before it returns or rethrows.
 */
package app.session2

import kotlinx.coroutines.withContext
import model.PreflightResult

class ResultCollector(private val manager: PreflightController) {
    suspend fun collect(query: String): PreflightResult {
        val stats = manager.preflightStats

        try {
            val repository = manager.preflightRepository

            val result = withContext(repository.dispatchers.io) {
                repository.runPreflight(query)
            }
            stats.completedRuns.incrementAndGet()

            return result
        } catch (e: Throwable) {
            stats.completedRuns.incrementAndGet()
            throw e
        }
    }
}
