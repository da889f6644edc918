/*
 * Emits one decoded map of localized update messages per preferences snapshot; an absent entry
 * passes null to decodeUpdateMessageI18n, which must still return a non-null map.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateMessageI18nCollector(
    private val downstream: FlowCollector<Map<String, String>>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(
            store.decodeUpdateMessageI18n(value[store.environmentPreferenceKeys.updateMessageI18n]),
        )
    }
}
