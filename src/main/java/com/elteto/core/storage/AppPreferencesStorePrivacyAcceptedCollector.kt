/*
 * Maps each DataStore Preferences snapshot to a Boolean and passes it downstream. The stored
 * privacy-accepted key wins when present; otherwise the value comes from the store's bootstrap
 * flags, which default to false.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import com.elteto.core.storage.AppPreferencesStore.PreferenceKeys
import kotlinx.coroutines.flow.FlowCollector

class AppPreferencesStorePrivacyAcceptedCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: AppPreferencesStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Falls back to the bootstrap flag when the preference was never written
        collector.emit(
            value[PreferenceKeys.privacyAccepted]
                ?: store.bootstrapFlags.getBoolean("privacy_accepted", false)
        )
    }
}
