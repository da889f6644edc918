/*
 * Waits for the pending job, if there is one, then waits until purchases readyState emits true,
 * and returns true.
 */
package app.session2

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first

internal class ReadyCheckJob(
    private val pendingJob: Job?,
    private val viewModel: HomeViewModel,
) {
    suspend fun run(): Boolean {
        pendingJob?.join()
        viewModel.dependencies.purchases.readyState.first { it }
        return true
    }
}
