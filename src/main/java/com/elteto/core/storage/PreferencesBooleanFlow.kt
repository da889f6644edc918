/*
 * Adapts a Preferences flow into a cold Boolean flow. Each collect call subscribes to source anew,
 * passing the downstream collector and store into a new PreferencesBooleanCollector.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferencesBooleanFlow(

    private val source: Flow<Preferences>,

    private val store: AppPreferencesStore,

) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {

        source.collect(

            PreferencesBooleanCollector(

                collector = collector,

                store = store,

            ),

        )

    }

}
