package app.servers

private class ServerListRefresh(
    private val viewModel: ServerListViewModel,
    private val target: ReadIntent,
    private val servers: SuspendResult<List<ServerInfo>>
) {
    suspend fun run() {
        // Results for a superseded request are dropped.
        if (!viewModel.isCurrentRequest(target)) return

        val dependencies = viewModel.deps
        if (dependencies.networkAvailable.value) {
            // While the network is available, servers must be a Success; any other result fails
            // this cast.
            val list = (servers as SuspendResult.Success<List<ServerInfo>>).value
            if (viewModel.paused) {
                // Latency is refreshed only while paused.
                dependencies.passiveServerLatencyRepository.refresh(list, target.forcePassiveLatency)
            }
        }
    }
}
