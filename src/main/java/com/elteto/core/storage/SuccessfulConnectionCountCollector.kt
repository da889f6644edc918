/*
 * Emits the successful connection count from each Preferences snapshot and substitutes 0 when the
 * key is missing, so a store never written yields 0.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SuccessfulConnectionCountCollector(

    private val collector: FlowCollector<Int>,

    private val store: AppPreferencesStore,

) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {

        collector.emit(value[store.environmentPreferenceKeys.successfulConnectionCount] ?: 0)

    }

}
