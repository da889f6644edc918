/*
 * Exposes combined plan and identity state from the preferences store and runs subscription work
 * on the IO dispatcher. stateFlow merges nine preference flows into nested pairs and triples,
 * while the sync, bind and background methods each switch to dispatchers.io before doing their
 * work. Binding sends the given string to the API's RevenueCat bind endpoint and unwraps the
 * reply. Failures that the device store marks as a blocked channel are turned into
 * PurchaseChannelException.
 */
package app.billing

import app.network.dto.ClientApi
import app.network.dto.RevenueCatBindRequest
import app.network.dto.unwrapResponse
import app.storage.BootstrapStore
import app.model.ProfileInfo
import app.auth.TaggedWrapper
import app.util.TaskQueue
import net.alletec.AppDispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.combine
import kotlin.coroutines.cancellation.CancellationException

class SubscriptionRepository(
    private val apiService: ClientApi,
    private val appPreferencesStore: BootstrapStore,
    private val dispatchers: AppDispatchers,
    private val analytics: TaskQueue,
    private val userDataStore: TaggedWrapper,
    private val deviceDataStore: TaggedWrapper
) {
    /**
     * Emits Pair(Triple(backend plan and expiry, local plan and expiry, lifetime and
     * referral-ready flags), Triple(backend user id, RevenueCat id, local entitlement)); it first
     * emits once every source has emitted, then again on any change.
     */
    val stateFlow = combine(
        combine(
            appPreferencesStore.backendPlanName,
            appPreferencesStore.backendPremiumExpiresAt,
            appPreferencesStore.localPlanName,
            appPreferencesStore.localPremiumExpiresAt,
            appPreferencesStore.isLifetime
                .combine(appPreferencesStore.backendReferralReady) { isLifetime, backendReferralReady ->
                    isLifetime to backendReferralReady
                }
        ) { backendPlanName, backendPremiumExpiresAt, localPlanName, localPremiumExpiresAt, flags ->
            Triple(
                backendPlanName to backendPremiumExpiresAt,
                localPlanName to localPremiumExpiresAt,
                flags
            )
        },
        combine(
            appPreferencesStore.backendUserId,
            appPreferencesStore.revenueCatAppUserId,
            appPreferencesStore.localProEntitled
        ) { identity, revenueCatId, localProEntitled ->
            Triple(identity, revenueCatId, localProEntitled)
        }
    ) { plans, identity ->
        plans to identity
    }

    /**
     * Returns whatever unwrapResponse yields for the bind reply; cancellation passes through
     * untouched so coroutine cancellation still works.
     */
    private suspend fun performRequest(s: String): Any? {
        try {
            val response = apiService.bindRevenueCat(RevenueCatBindRequest(s))
            return unwrapResponse(response)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // Blocked purchase channels are reported with a dedicated exception
            if (deviceDataStore.isChannelBlocked("revenuecat_bind", error)) {
                // The original error is kept as the cause; errors not marked as blocked are
                // rethrown as they are.
                throw PurchaseChannelException("purchase channel not allowed: " + "revenuecat_bind", error)
            }
            throw error
        }
    }

    /**
     * Runs SessionSyncJob for the profile on the IO dispatcher; the caller suspends until the job
     * finishes.
     */
    suspend fun syncSubscription(profile: ProfileInfo) {
        withContext(dispatchers.io) {
            SessionSyncJob(this@SubscriptionRepository, profile).invoke()
        }
    }

    /**
     * The unwrapped bind result is discarded, so the caller only sees a failure, as a thrown
     * exception.
     */
    suspend fun bindChannel(s: String) {
        withContext(dispatchers.io) {
            performRequest(s)
        }
    }

    /**
     * Runs BackgroundTask on the IO dispatcher; the caller suspends until it completes.
     */
    suspend fun runInBackground() {
        withContext(dispatchers.io) {
            BackgroundTask(this@SubscriptionRepository).invoke()
        }
    }
}
