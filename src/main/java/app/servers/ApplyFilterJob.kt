/*
 * Starts a non-passive server load for one read intent, passing its force-refresh and notify flags
 * straight to the view model.
 */
package app.servers

private class ApplyFilterJob(
    private val viewModel: ServerListViewModel,
    private val target: ReadIntent,
    private val forceRefresh: Boolean,
    private val notifyUser: Boolean
) {
    suspend fun run() {
        viewModel.loadServers(
            request = target,
            forceRefresh = forceRefresh,
            passive = false,
            shouldNotifyUser = notifyUser
        )
    }
}
