/*
 * Saves a token to the bootstrap store and then runs a forced sync through the API gateway on the
 * IO dispatcher. storeToken calls runBackgroundSync(true) whether or not the save succeeded, so a
 * failed cache write does not block the sync. Both methods rethrow CancellationException so
 * coroutine cancellation still propagates, and catch other Exceptions, so callers see neither a
 * save failure nor a sync failure.
 */
package app.session2

import app.auth.AuthManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class TokenSyncManager(
    private val sessionRepository: SessionRepository,
    private val apiGateway: ApiGateway,
    private val clock: Clock,
    private val database: Analytics,
    private val settings: AppLanguageStore,
    private val deviceIdProvider: DeviceIdProvider,
    private val appVersionProvider: AppVersionProvider,
    private val authManager: AuthManager,
    private val authStore: PreferenceKeys,
    private val dispatchers: AppDispatchers,
) {
    private val retryDelayMillis: Long = 1500L

    // Up to three attempts; a blank token counts as missing and falls back to the cached one.
    private suspend fun fetchTokenWithRetry(): String {
        var i = 0
        while (true) {
            val rawFirebaseToken =
                withContext(database.dispatchers.io) { database.requestToken() }
            var token = rawFirebaseToken
            if (rawFirebaseToken != null) {
                if (!rawFirebaseToken.isBlank()) token = rawFirebaseToken else token = null
            } else token = null

            if (token == null) {
                token = database.bootstrapStore.tokenFlow.first()
                if (token != null) {
                    if (!token.isBlank()) {
                        token = token
                    } else {
                        token = null
                    }
                } else {
                    token = null
                }
            }

            if (token != null) return token

            val shouldDelay = i < 2
            if (shouldDelay && this.retryDelayMillis > 0) {
                delay(this.retryDelayMillis)
            }

            i++
            if (i >= 3) {
                return ""
            }
        }
    }

    /**
     * A null token is passed to saveToken as is.
     */
    suspend fun storeToken(token: String?) {
        var exception: kotlin.Exception? = null
        try {
            database.bootstrapStore.saveToken(token)
        } catch (e: kotlinx.coroutines.CancellationException) {
            // CancellationException is itself an Exception, so without this earlier catch the
            // general handler below would absorb cancellation.
            throw e
        } catch (e: kotlin.Exception) {
            exception = e
        }

        var localException = exception
        if (localException != null) {
            "token cache failed type=${localException.javaClass.simpleName}"
        }

        // Runs after the save attempt regardless of its outcome, with force set to true.
        runBackgroundSync(true)
    }

    /**
     * force is forwarded unchanged to apiGateway.sync.
     */
    suspend fun runBackgroundSync(force: Boolean) {
        var exception: kotlin.Exception? = null

        try {
            // The caller suspends until sync returns on the IO dispatcher.
            withContext<kotlin.Unit>(this.dispatchers.io) {
                this@TokenSyncManager.apiGateway.sync(
                    force
                )
            }

        } catch (e: kotlinx.coroutines.CancellationException) {
            // Rethrown for the same reason as in storeToken: the Exception handler would otherwise
            // swallow cancellation.
            throw e
        } catch (e: kotlin.Exception) {
            exception = e
        }

        var localException = exception
        if (localException != null) {
            "background sync failed type=${localException.javaClass.simpleName}"
        }
    }
}
