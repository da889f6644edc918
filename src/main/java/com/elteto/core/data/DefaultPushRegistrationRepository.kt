/*
 * Sends a device's push registration to the backend: register copies each field of the payload
 * into a PushRegisterRequest and passes it to the API service on the IO dispatcher. The
 * authorization status goes over the wire as its wireValue, not as the domain object.
 */
package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.PushRegistrationPayload
import com.elteto.core.network.PushRegisterRequest
import com.elteto.core.network.EltetoApiService
import kotlinx.coroutines.withContext

class DefaultPushRegistrationRepository(
    private val apiService: EltetoApiService,
    private val dispatchers: AppDispatchers = AppDispatchers(),
) : PushRegistrationRepository {

    override suspend fun register(payload: PushRegistrationPayload) {
        // Running on dispatchers.io keeps the network call off the caller's thread, and any
        // exception from registerPushToken is rethrown to the caller of register.
        withContext(dispatchers.io) {
            apiService.registerPushToken(
                PushRegisterRequest(
                    token = payload.token,
                    platform = payload.platform,
                    deviceId = payload.deviceId,
                    pushEnabled = payload.pushEnabled,
                    appVersion = payload.appVersion,
                    appBuild = payload.appBuild,
                    locale = payload.locale,
                    authorizationStatus = payload.authorizationStatus.wireValue,
                    capabilities = payload.capabilities,
                ),
            )
        }
    }
}
