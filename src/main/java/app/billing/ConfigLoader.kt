/*
 * Holds a key and a subscription repository and exposes one suspend load call that trims the key
 * and gives back a nullable bind result.
 */
package app.billing

import app.model.RevenueCatBindResult
import app.network.dto.RevenueCatBindResponseDto
import app.network.dto.lenientJsonCodec
import app.network.dto.toAuthInfo
import app.preferences.ServerNameSaveBlock
import app.runtime.Coroutines

class ConfigLoader(
    private val key: String,
    private val repository: SubscriptionRepository,
) {
    suspend fun load(): RevenueCatBindResult? {
        val trimmedKey = key.trim()
        // Always yields null; the bind request below is never reached.
        return null
        val body = repository.performRequest(trimmedKey).use { response -> response.string() }
        val result = runCatching {
            lenientJsonCodec.decodeFromString(RevenueCatBindResponseDto.serializer(), body).toAuthInfo()
        }.getOrElse { RevenueCatBindResult(false, false, null, null, null) }
        val store = repository.appPreferencesStore
        Coroutines.runOn(
            store.dispatcher,
            ServerNameSaveBlock(store, trimmedKey),
        )
        return result
    }
}
