/*
 * Fetches the remote app config for a fixed product, platform, version and build, and converts it
 * to the domain model. It then passes the config to the callback, the base URL manager and
 * persistent storage before returning it. All work runs on the IO dispatcher. If the fetch or
 * conversion throws, none of those later steps run.
 */
package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.AppConfig
import com.elteto.core.network.ApiBaseUrlCandidate
import com.elteto.core.network.ApiBaseUrlManager
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.toDomain
import com.elteto.core.storage.RemoteConfigStateStore
import kotlinx.coroutines.withContext

class DefaultAppConfigRepository(
    private val apiService: EltetoApiService,
    private val remoteConfigStateStore: RemoteConfigStateStore,
    private val apiBaseUrlManager: ApiBaseUrlManager? = null,
    private val product: String = "elteto",
    private val platform: String = "android",
    private val appVersion: String? = null,
    private val buildNumber: String? = null,
    private val onAppConfigUpdated: (AppConfig) -> Unit = {},
    private val dispatchers: AppDispatchers = AppDispatchers(),
) : AppConfigRepository {
    override suspend fun refresh(): AppConfig = withContext(dispatchers.io) {
        val remoteConfig = apiService.getAppConfig(
            product = product,
            platform = platform,
            appVersion = appVersion,
            build = buildNumber,
        ).toDomain(product = product, platform = platform)
        // The callback runs first, so it sees the new config even if a later step throws.
        onAppConfigUpdated(remoteConfig)
        // Each domain entry becomes a candidate with the same URL, priority and name. This step is
        // skipped when no manager is configured.
        apiBaseUrlManager?.refreshRemoteCandidates(
            remoteConfig.apiDomains.map { candidate ->
                ApiBaseUrlCandidate(
                    baseUrl = candidate.url,
                    priority = candidate.priority,
                    name = candidate.name,
                )
            },
        )
        // Saved last, so a failure in the callback or the URL refresh leaves the stored config
        // unchanged.
        remoteConfigStateStore.saveAppConfig(remoteConfig)
        remoteConfig
    }
}
