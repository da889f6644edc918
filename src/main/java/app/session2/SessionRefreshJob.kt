/*
 * Wraps a single refreshAll call on the controller as an invocable job.
 */
package app.session2

private class SessionRefreshJob(
    private val viewModel: RefreshController,
) {
    suspend operator fun invoke() { viewModel.refreshAll() }
}
