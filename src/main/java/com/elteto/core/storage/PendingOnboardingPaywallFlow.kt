package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow for pending onboarding paywall flag; falls back to the bootstrap flags when unset. */
internal class PendingOnboardingPaywallFlow(
    private val preferencesFlow: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<Boolean> {
    /**
     * Emits once per preferences snapshot, so a change to an unrelated preference repeats the
     * current value.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        preferencesFlow.collect(PendingOnboardingPaywallCollector(collector, store))
    }
}
