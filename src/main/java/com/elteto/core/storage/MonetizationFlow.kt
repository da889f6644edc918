/*
 * Decodes the stored monetization JSON from each Preferences snapshot into a Monetization, or
 * null. It uses the store's Json instance and the model's serializer inside the lambda that the
 * wrapping collector runs once per upstream value.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import com.elteto.core.model.Monetization
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MonetizationFlow(
    private val flow: Flow<Preferences>,
    private val store: AppPreferencesStore,
) : Flow<Monetization?> {
    override suspend fun collect(collector: FlowCollector<Monetization?>) {
        flow.collect(
            FlowCollectorMonetizationWrap(
                collector,
                store,
            ) { prefs ->
                val encoded = prefs[store.environmentPreferenceKeys.monetizationJson] ?: return@FlowCollectorMonetizationWrap null
                // runCatching catches malformed or incompatible JSON, so a failed decode emits
                // null instead of ending the flow.
                store.json.runCatching { decodeFromString(Monetization.serializer(), encoded) }.getOrNull()
            },
        )
    }
}

private class FlowCollectorMonetizationWrap(
    private val collector: FlowCollector<Monetization?>,
    private val store: AppPreferencesStore,
    private val extractor: (Preferences) -> Monetization?,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(extractor(value))
    }
}
