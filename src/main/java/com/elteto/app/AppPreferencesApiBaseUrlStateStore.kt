/*
 * Adapts the app preferences store to the network layer's base URL state interface. It copies
 * baseUrl, priority and name field by field between the network's ApiBaseUrlCandidate and the
 * stored PersistedApiBaseUrlCandidate.
 */
package com.elteto.app

import com.elteto.core.network.ApiBaseUrlCandidate
import com.elteto.core.network.ApiBaseUrlStateStore
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.storage.PersistedApiBaseUrlCandidate

internal class AppPreferencesApiBaseUrlStateStore(
    private val appPreferencesStore: AppPreferencesStore,
) : ApiBaseUrlStateStore {
    override suspend fun getLastWorkingBaseUrl(): String? =
        appPreferencesStore.getLastWorkingBaseUrl()

    override suspend fun setLastWorkingBaseUrl(value: String?) {
        // A null value is written as an empty string. What getLastWorkingBaseUrl returns
        // afterwards depends on the preferences store.
        appPreferencesStore.setLastWorkingBaseUrl(value.orEmpty())
    }

    override suspend fun getRemoteApiBaseUrlCandidates(): List<ApiBaseUrlCandidate> =
        appPreferencesStore.getRemoteApiBaseUrlCandidates().map { candidate ->
            ApiBaseUrlCandidate(
                baseUrl = candidate.baseUrl,
                priority = candidate.priority,
                name = candidate.name,
            )
        }

    override suspend fun setRemoteApiBaseUrlCandidates(value: List<ApiBaseUrlCandidate>?) {
        // A null list is stored as an empty list. Otherwise the candidates keep their order.
        appPreferencesStore.setRemoteApiBaseUrlCandidates(
            value.orEmpty().map { candidate ->
                PersistedApiBaseUrlCandidate(
                    baseUrl = candidate.baseUrl,
                    priority = candidate.priority,
                    name = candidate.name,
                )
            },
        )
    }
}
