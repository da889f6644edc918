/*
 * Loads the sync state for the request's ads id. A status update starts a load, idle resets, and
 * gone drops the id from the seen keys.
 */
package app.session2

internal class SyncEntryCoroutine(
    private val request: TrafficBridge.EntryReq,
    private val inmem: Long?,
    private val vm: TrafficSession
) {
    suspend fun run() {
        when (val state = vm.loadAction(request.adsId)) {
            is TrafficBridge.StatusUpdate -> {
                // The in-memory value is used when parsing fails, and both can be null.
                val until = vm.parseIsoMillis(state.verboseUntil) ?: inmem
                vm.startLoad(until, request.adsId)
            }
            TrafficBridge.SyncIdle -> vm.resetIfIdle()
            TrafficBridge.SyncGone -> vm.seenKeys.remove(request.adsId)
        }
    }
}
