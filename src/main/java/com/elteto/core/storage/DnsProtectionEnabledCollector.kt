/*
 * Emits one Boolean per Preferences snapshot by passing the stored DNS protection value, or null
 * when the key is absent, to resolveDnsProtectionEnabled.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DnsProtectionEnabledCollector(

    private val collector: FlowCollector<Boolean>,

    private val store: AppPreferencesStore,

) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {

        collector.emit(resolveDnsProtectionEnabled(value[store.environmentPreferenceKeys.dnsProtectionEnabled]))

    }

}
