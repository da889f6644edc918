/*
 * Emits the pending onboarding paywall flag per preferences snapshot, preferring the DataStore
 * value over the store's bootstrap flags.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PendingOnboardingPaywallCollector(
    private val downstream: FlowCollector<Boolean>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val fromFlow = value[AppPreferencesStore.PreferenceKeys.pendingOnboardingPaywall]
        // A stored false stays false; only an absent key reaches the bootstrap lookup.
        downstream.emit(fromFlow ?: store.bootstrapFlags.getBoolean("pending_onboarding_paywall", false))
    }
}
