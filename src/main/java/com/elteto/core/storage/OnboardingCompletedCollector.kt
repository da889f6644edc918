package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class OnboardingCompletedCollector(

    private val collector: FlowCollector<Boolean>,

    private val store: AppPreferencesStore,

) : FlowCollector<Preferences> {

    /**
     * A stored value, even false, overrides bootstrapFlags, which is read again on each emission
     * while the key is absent.
     */
    override suspend fun emit(value: Preferences) {

        // Falls back to the bootstrap flags when the DataStore has no value yet
        collector.emit(
            value[AppPreferencesStore.PreferenceKeys.onboardingCompleted]
                ?: store.bootstrapFlags.getBoolean("onboarding_completed", false)
        )

    }

}
