/*
 * Saves onboarding completion and the Play paywall flag, then opens email login with onboarding as
 * the back route. The route and referral states come from the caller and go straight to
 * openEmailAuth.
 */
package com.elteto.app

import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.elteto.feature.auth.EmailAuthMode

private class PersistOnboardingCompletionBeforeLogin(
    private val container: AppContainer,
    private val shouldPresentPlayPaywall: Boolean,
    private val authBackRoute: MutableState<RootRoute>,
    private val pendingIncomingReferralCode: State<String?>,
    private val rootRoute: MutableState<RootRoute>
) {
    suspend operator fun invoke() {
        // The writes run in order; an exception in the first skips the second and is logged below,
        // so navigation still runs.
        runCatching {
            container.appPreferencesStore.setOnboardingCompleted(true)
            container.appPreferencesStore.setPendingOnboardingPaywall(shouldPresentPlayPaywall)
        }.onFailure {
            Log.e("EltetoApp", "Failed to persist onboarding completion before login", it)
        }
        // Login is opened whether or not the preferences were saved.
        openEmailAuth(
            authBackRoute = authBackRoute,
            pendingIncomingReferralCode = pendingIncomingReferralCode,
            rootRoute = rootRoute,
            authMode = EmailAuthMode.LOGIN,
            backRoute = RootRoute.Onboarding
        )
    }
}
