/*
 * Starts a passive server load for one read intent, never forcing a refresh or notifying the user.
 */
package app.servers

private class ResetFilterJob(
    private val viewModel: ServerListViewModel,
    private val target: ReadIntent
) {
    suspend fun run() {
        viewModel.loadServers(
            request = target,
            forceRefresh = false,
            passive = true,
            shouldNotifyUser = false
        )
    }
}
