/*
 * Registers a push token by copying each field of the payload into the request one to one. The
 * authorization status is the only field sent as its underlying value rather than as the object
 * itself.
 */
package app.billing

import app.model.PushRegistrationPayload
import app.network.dto.PushRegisterRequest

internal class SessionSyncer(private val store: ApiGateway) {
    suspend fun sync(request: PushRegistrationPayload) {
        store.getApi().registerPushToken(
            PushRegisterRequest(
                token = request.token,
                deviceId = request.deviceId,
                pushEnabled = request.pushEnabled,
                appVersion = request.appVersion,
                appBuild = request.appBuild,
                locale = request.locale,
                authorizationStatus = request.authorizationStatus.value,
                capabilities = request.capabilities
            )
        )
    }
}
