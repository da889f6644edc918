/*
 * Fetches rewarded-ad status for a key through the subscription repository and returns it as a
 * RewardedAdStatus. The request is bracketed by beginRequest and endRequest on the user data
 * store. A non-null snapshot tags the traffic and network access applied to the task queue.
 */
package app.billing

import app.model.RewardedAdStatus
import app.main.beginRequest
import app.main.endRequest
import app.model.AuthoritativeAccessSnapshot
import app.model.NetworkAccess
import app.network.dto.parseIsoMillis
import app.network.dto.toNetworkAccess
import app.network.dto.toTrafficSettings

internal class SessionLoader(
    private val repository: SubscriptionRepository,
    private val key: String,
) {
    suspend fun load(): RewardedAdStatus {
        val snapshot = repository.userDataStore.beginRequest()
        val dto = repository.apiService.getRewardedAdStatus(key)
        repository.userDataStore.endRequest(snapshot)
        if (snapshot != null) {
            // This step is skipped when the repository has no task queue. Missing network access
            // becomes a default NetworkAccess.
            repository.taskQueue?.applyAccessSnapshot(
                authoritativeAccessSnapshot = AuthoritativeAccessSnapshot(
                    trafficSettings = dto.trafficState?.toTrafficSettings(),
                    networkAccess = dto.networkAccess?.toNetworkAccess() ?: NetworkAccess()
                ),
                capturedAt = snapshot
            )
        }
        // grantedAt is converted from ISO text to milliseconds, and traffic state stays null when
        // absent.
        return RewardedAdStatus(
            status = dto.status,
            rewardBytes = dto.rewardBytes,
            grantedAt = parseIsoMillis(dto.grantedAt),
            trafficState = dto.trafficState?.toTrafficSettings(),
        )
    }
}
