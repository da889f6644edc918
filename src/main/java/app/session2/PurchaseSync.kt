/*
 * Polls after a purchase until the current account shows an entitlement. runSyncLoop waits through
 * a fixed backoff list and stops when the session key changes. On each attempt, trySync fires a
 * backend request, reloads the profile, pushes it to the subscription repository and checks the
 * entitlement against the current clock.
 */
package app.session2

import net.alletec.AppDispatchers
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import app.model.AccountSource
import app.model.Authenticated
import app.model.Guest
import app.model.LoggedOutState
import model.hasEntitlement
import repository.Analytics
import app.billing.ProfileRepository
import app.billing.SubscriptionRepository
import app.auth.AuthManager

class PurchaseSync(
    private val sessionRepository: AuthManager,
    private val accountRepository: ProfileRepository,
    private val syncService: SubscriptionRepository,
    private val analytics: Analytics,
    private val dispatchers: AppDispatchers,
    private val coroutineContext: CoroutineScope,
) {
    private val delays = purchaseSyncDelays
    private val timeSource: () -> Long = { System.currentTimeMillis() }

    private val lock = Any()

    private var syncJob: Job? = null
    private var lastUserId: String? = null

    @Volatile
    private var cachedUserId: String? = null

    suspend fun runSyncLoop() {
        // A logged-out session has no key, so there is nothing to sync.
        val key = currentKey() ?: return

        // At most five attempts, the first 2 s and the last 60 s after the loop starts
        // (2+4+8+16+30 seconds).
        for (delayMs in delays) {
            delay(delayMs)

            // A session change, such as user:a to guest:x, ends the loop rather than syncing the
            // wrong account.
            if (currentKey() != key)
                return

            if (trySync(key))
                return
        }
    }

    fun currentKey(): String? = sessionKeyOf(sessionRepository.sessionStore.stateFlow.value)

    fun sessionKeyOf(state: AccountSource): String? = when (state) {
        is Authenticated -> "user:" + state.userId
        is Guest -> "guest:" + state.deviceId
        LoggedOutState -> null
    }

    private suspend fun trySync(key: String): Boolean {
        try {
            val sessionSnapshot = sessionRepository.sessionStore.stateFlow.value
            // Guest sessions fall back to the backend user id held by the subscription repository.
            val userId = (sessionSnapshot as? Authenticated)?.userId
                ?: syncService.stateFlow.first().backendUserId

            // A failed request is ignored; the profile is refreshed either way.
            if (currentKey() == key && userId != null && !userId.isBlank()) {
                runCatching {
                    withContext(syncService.dispatchers.io) {
                        syncService.performRequest(userId)
                    }
                }
            }

            val profile = accountRepository.loadProfile()
            // Checked again after the suspending load, so a profile from a replaced session is not
            // pushed.
            if (currentKey() != key)
                return false

            syncService.syncSubscription(profile)
            return profile.hasEntitlement(timeSource())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return false
        }
    }

    suspend fun launchSync() {
        withContext(dispatchers.io) {
            runSyncLoop()
        }
    }

    companion object {
        val purchaseSyncDelays = listOf(2000L, 4000L, 8000L, 16000L, 30000L)
    }
}
