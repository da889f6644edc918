/*
 * Moves the owner to the cancelled state, then waits for every given job to finish and returns
 * true.
 */
package app.session2

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

internal class CancelReportCoroutine(
    private val owner: TunnelController,
    private val handles: List<Job>,
) {
    suspend fun run(): Boolean {
        owner.transition("cancelled")
        handles.joinAll()
        return true
    }
}
