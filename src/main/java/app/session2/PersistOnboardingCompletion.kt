/*
 * Marks onboarding complete in preferences and then starts the login flow. The three persistence
 * steps share one runCatching. A failure in any of them is only logged, so it never blocks
 * navigation to login.
 */
package app.session2

import android.util.Log
import app.auth2.AuthMode
import app.main.beginAuthFlow
import app.storage.OnboardingPersistBlock
import app.ui.RouteState
import app.util.AuthExtras
import app.util.Coroutines

internal class PersistOnboardingCompletion(
    private val owner: AppContainer,
    private val navigator: RouteState,
    private val target: RouteState,
    private val fallback: RouteState
) {
    suspend fun run() {
        val failure = runCatching {
            // apply() commits the edit in the background. An exception in any of these three steps
            // skips the steps after it, including setOnboardingPaywall.
            owner.appPreferences.bootstrapPrefs.edit()
                .putBoolean("onboarding_completed", true)
                .apply()
            Coroutines.withContext(owner.appPreferences.rawSettings, OnboardingPersistBlock(2, null))
            owner.appPreferences.setOnboardingPaywall(true)
        }.exceptionOrNull()
        if (failure != null) {
            Log.e("ExampleApp", "Failed to persist onboarding completion before login", failure)
        }
        // This runs whether or not persistence succeeded.
        beginAuthFlow(
            navController = navigator,
            loginRoute = target,
            upgradeRoute = fallback,
            mode = AuthMode.LOGIN,
            onTelemetry = AuthExtras
        )
    }
}
