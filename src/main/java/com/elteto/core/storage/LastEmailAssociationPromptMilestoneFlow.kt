/*
 * Adapts a Preferences flow into a cold nullable Int flow. Each collect call subscribes to source
 * anew through a fresh LastEmailAssociationPromptMilestoneCollector wrapping the downstream
 * collector.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastEmailAssociationPromptMilestoneFlow(

    private val source: Flow<Preferences>,

    private val store: AppPreferencesStore,

) : Flow<Int?> {

    override suspend fun collect(collector: FlowCollector<Int?>) {

        source.collect(

            LastEmailAssociationPromptMilestoneCollector(

                collector = collector,

                store = store,

            ),

        )

    }

}
