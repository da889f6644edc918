/*
 * Runs a ProfileLoader, built from the traffic-disconnect sync service, on that service's IO
 * dispatcher and returns its result.
 */
package app.session2

import kotlinx.coroutines.withContext

suspend fun FlushQueueJob(
    owner: TunnelController
): Any? {
    val service = owner.appContext.trafficDisconnectSyncService
    return withContext(service.dispatchers.io, ProfileLoader(service, null))
}
