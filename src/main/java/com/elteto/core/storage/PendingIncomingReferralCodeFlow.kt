/*
 * Adapts the preferences flow into a Flow of the pending referral code: every collect subscribes
 * afresh and maps each snapshot through PendingIncomingReferralCodeCollector, yielding null when
 * the code is absent.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PendingIncomingReferralCodeFlow(
    private val preferences: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        preferences.collect(PendingIncomingReferralCodeCollector(collector, store))
    }
}
