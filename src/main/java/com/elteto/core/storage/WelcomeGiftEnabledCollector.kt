/*
 * Turns each preferences snapshot into the welcome gift flag and passes it downstream, sending
 * false whenever the key has never been stored.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class WelcomeGiftEnabledCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: AppPreferencesStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.environmentPreferenceKeys.welcomeGiftEnabled] ?: false)
    }
}
