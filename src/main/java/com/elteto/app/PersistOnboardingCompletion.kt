/*
 * Saves onboarding completion and the pending Play paywall flag in app preferences, in one suspend
 * call.
 */
package com.elteto.app

import android.util.Log

private class PersistOnboardingCompletion(
    private val container: AppContainer,
    private val shouldPresentPlayPaywall: Boolean
) {
    suspend operator fun invoke() {
        // A failed first write skips the second; errors are logged, not rethrown.
        runCatching {
            container.appPreferencesStore.setOnboardingCompleted(true)
            container.appPreferencesStore.setPendingOnboardingPaywall(shouldPresentPlayPaywall)
        }.onFailure {
            Log.e("EltetoApp", "Failed to persist onboarding completion", it)
        }
    }
}
