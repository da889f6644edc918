/*
 * Exposes an upstream Preferences flow as a Boolean flow: each collection subscribes upstream once
 * and sends every snapshot through a privacy-accepted collector bound to this store.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AppPreferencesStorePrivacyAcceptedFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppPreferencesStore
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(AppPreferencesStorePrivacyAcceptedCollector(collector, store))
    }
}
