package app.session2

import kotlinx.coroutines.CoroutineScope

/**
 * Calls processSessionResult with null on the given controller, then returns.
 */
internal suspend fun CoroutineScope.SyncContinuation2(
    store: TunnelController
) {
    val set = TunnelController.NETWORK_TYPES
    store.processSessionResult(null)
}
