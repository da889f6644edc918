/*
 * Fetches the current traffic state, records the prior user state, and, if one existed, pushes an
 * access snapshot built from the reply to the task queue. It then passes the converted settings
 * and the resolved traffic-state path to the stager's listener and returns those settings.
 */
package app.billing

import app.core.EventStager
import app.model.AuthoritativeAccessSnapshot
import app.model.NetworkAccess
import app.model.TrafficStateSnapshot
import app.network.dto.recordUserState
import app.network.dto.resolveEndpoint
import app.network.dto.toFeatureSwitches
import app.network.dto.toTrafficSettings

class SyncTrafficStateCoroutine(
    private val stager: EventStager
) {
    suspend operator fun invoke(): TrafficStateSnapshot {
        val profileInfoStore = stager.profileInfoStore
        // Captured before the fetch; a null value skips applying the access snapshot below.
        val priorUserState = profileInfoStore.getUserState()
        val dto = stager.service.getTrafficState()
        val path = resolveEndpoint("/client/traffic-state")
        recordUserState(profileInfoStore, priorUserState)

        priorUserState?.let { userState ->
            stager.taskQueue.applyAccessSnapshot(
                state = AuthoritativeAccessSnapshot(
                    trafficState = dto.toTrafficSettings(),
                    features = dto.features?.toFeatureSwitches() ?: NetworkAccess()
                ),
                userState = userState
            )
        }

        // These settings are what the listener receives and what the caller gets back, even if the
        // listener throws.
        val settings = dto.toTrafficSettings()
        // Listener failures are ignored
        runCatching {
            stager.onTrafficState(path, settings)
        }
        return settings
    }
}
