/*
 * Looks up the Firebase messaging token and falls back to the stored token. If no Firebase app
 * exists and none can be initialized, the stored token is returned unchanged. A fetched non-blank
 * token is saved through the preferences store, and a failure is logged under a coarse category.
 * The result is the fetched or stored token, with blank values turned to null.
 */
package app.session2

import android.util.Log
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.regex.Pattern

class PushTokenRegistrar(
    val context: Analytics,) : suspend (CoroutineScope) -> String? {
    override suspend operator fun invoke(scope: CoroutineScope): String? {
        val cachedToken = context.preferencesStore.pushToken.first()
        if (FirebaseApp.getApps(context.appContext).isEmpty() && FirebaseApp.initializeApp(context.appContext) == null) {
            return cachedToken
        }
        // Tasks.await blocks the calling thread for up to 10 seconds, and a timeout or task
        // failure is captured here instead of thrown.
        val fetchedToken = runCatching {
            Tasks.await(FirebaseMessaging.getInstance().token, 10L, TimeUnit.SECONDS)
        }
        fetchedToken.getOrNull()?.takeUnless(String::isBlank)?.let { token ->
            context.preferencesStore.invalidateFeedAndMarkPushTokenSynced(token = token)
        }
        val token = fetchedToken.exceptionOrNull()
        if (token != null) {
            val causes = generateSequence(token, Throwable::cause).take(5).toList()
            // Messages from up to five throwables of the cause chain are searched in branch order,
            // so text naming both SERVICE_NOT_AVAILABLE and TIMEOUT gives service_not_available.
            val category = causes
                .mapNotNull(Throwable::message)
                .joinToString(" ")
                .uppercase(Locale.US)
                .let { rendered -> when {
                "SERVICE_NOT_AVAILABLE" in rendered -> "service_not_available"
                "BAD_CONFIG" in rendered -> "bad_config"
                "TOO_MANY_REGISTRATIONS" in rendered -> "too_many_registrations"
                "API_UNAVAILABLE" in rendered -> "api_unavailable"
                "TIMEOUT" in rendered -> "timeout"
                // A TimeoutException anywhere in the chain also counts as timeout. Failing that,
                // the outer exception's simple name is snake-cased, so ExecutionException gives
                // execution_exception, and an empty name gives unknown.
                causes.any { cause -> cause is TimeoutException } -> "timeout"
                else -> Pattern.compile("([a-z])([A-Z])")
                    .matcher(token.javaClass.simpleName)
                    .replaceAll("$1_$2")
                    .lowercase(Locale.US).ifBlank { "unknown" }
            } }
            Log.w("AcmePushSync", "Firebase token lookup failed category=$category")
        }
        // On failure the stored token is used, so a failed lookup still returns the last stored
        // token unless it is blank.
        return fetchedToken.getOrElse { cachedToken }?.takeUnless(String::isBlank)
    }
}
