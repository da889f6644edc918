/*
 * Supplies the push token from Firebase Messaging on the IO dispatcher, because Tasks.await blocks
 * for up to 10 seconds. Each non-blank fetched token is cached in the preferences store, and the
 * stored token is the fallback when Firebase cannot start or the lookup throws.
 */
package com.elteto.app

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.elteto.core.common.AppDispatchers
import com.elteto.core.storage.AppPreferencesStore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

internal class FirebasePushTokenProvider(
    context: Context,
    private val appPreferencesStore: AppPreferencesStore,
    private val dispatchers: AppDispatchers = AppDispatchers(),
) : PushTokenProvider {
    private val appContext = context.applicationContext

    override suspend fun currentToken(): String? = withContext(dispatchers.io) {
        val cachedToken = cachedToken()
        if (FirebaseApp.getApps(appContext).isEmpty() &&
            FirebaseApp.initializeApp(appContext) == null
        ) {
            // With no Firebase app, the cached value comes back unfiltered, so it may be blank,
            // unlike the result below.
            return@withContext cachedToken
        }

        // A timeout, failure or interruption in Tasks.await is captured here instead of reaching
        // the caller.
        val result = runCatching {
            Tasks.await(
                FirebaseMessaging.getInstance().token,
                TOKEN_LOOKUP_TIMEOUT_SECONDS,
                TimeUnit.SECONDS,
            )
        }
        result.getOrNull()
            ?.takeIf { token -> token.isNotBlank() }
            ?.let { token -> cacheToken(token) }
        result.exceptionOrNull()?.let { error ->
            Log.w(
                "EltetoPushSync",
                "Firebase token lookup failed category=${firebaseTokenFailureCategory(error)}",
            )
        }
        // A blank fetched token yields null rather than the cached token, while a failed lookup
        // yields the cached token only if it is non-blank.
        result
            .getOrElse { cachedToken }
            ?.takeIf { token -> token.isNotBlank() }
    }

    override suspend fun cachedToken(): String? =
        appPreferencesStore.pushToken.first()

    override suspend fun cacheToken(token: String?) {
        appPreferencesStore.setPushToken(token)
    }

    private companion object {
        const val TOKEN_LOOKUP_TIMEOUT_SECONDS = 10L
    }
}
