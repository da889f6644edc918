/*
 * Converts each Preferences snapshot into the auto-reconnect flag. The key comes from
 * store.environmentPreferenceKeys on every emit, and the flag defaults to true when unset.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AutoReconnectEnabledCollector(

    private val collector: FlowCollector<Boolean>,

    private val store: AppPreferencesStore,

) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {

        collector.emit(value[store.environmentPreferenceKeys.autoReconnectEnabled] ?: true)

    }

}
