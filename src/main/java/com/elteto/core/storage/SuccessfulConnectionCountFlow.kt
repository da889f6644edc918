/*
 * Adapts a Preferences flow into a cold Int flow. Each collect call subscribes to source anew and
 * wraps the downstream collector in a fresh SuccessfulConnectionCountCollector.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SuccessfulConnectionCountFlow(

    private val source: Flow<Preferences>,

    private val store: AppPreferencesStore,

) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {

        source.collect(

            SuccessfulConnectionCountCollector(

                collector = collector,

                store = store,

            ),

        )

    }

}
