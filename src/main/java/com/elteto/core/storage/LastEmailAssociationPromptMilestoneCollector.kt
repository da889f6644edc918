/*
 * Emits the stored last email association prompt milestone for each Preferences snapshot and
 * passes null through when the key is unset, so consumers must handle null.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastEmailAssociationPromptMilestoneCollector(

    private val collector: FlowCollector<Int?>,

    private val store: AppPreferencesStore,

) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {

        collector.emit(value[store.environmentPreferenceKeys.lastEmailAssociationPromptMilestone])

    }

}
