/*
 * Maps each upstream preferences snapshot to the referral flag and forwards it downstream.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ReferralEnabledFlowCollector<T>(
    private val collector: FlowCollector<Boolean>,
    private val store: AppPreferencesStore,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value as Preferences
        // An unset key reads as null, so a missing flag is emitted as false.
        collector.emit(preferences[store.environmentPreferenceKeys.referralEnabled] ?: false)
    }
}
