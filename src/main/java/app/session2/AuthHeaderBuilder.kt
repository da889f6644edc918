/*
 * Registers the device's push token with the server only when its registration inputs have
 * changed. build reads the session state and stops at once for a logged-out session. It then joins
 * the token, authorization status, app version, build constants and connectivity modes into one
 * pipe-separated key. If that key matches the one the bootstrap store saved last, the remote call
 * is skipped unless skipRemote is set. The key is saved only after registerPushToken returns, so a
 * call that throws leaves the old key and the next build sends again.
 */
package app.session2

import app.model.Authenticated
import app.model.AuthorizationStatus
import app.model.Guest
import app.model.LoggedOutState
import app.model.PushRegistrationPayload
import kotlinx.coroutines.flow.first

private class AuthHeaderBuilder(
    private val deps: TokenSyncManager,
    private val skipRemote: Boolean
) {
    suspend fun build() {
        val sessionState = deps.sessionRepository.sessionManager.sessionState.value
        if (sessionState == LoggedOutState) {
            return
        }

        val fcmToken = deps.fetchTokenWithRetry()
        val permissionState = deps.clock.authorizationStatus()
        val appVersion = deps.networkMonitor.appVersion()
        val appVersionCode = 20212
        // Trimming, dropping blanks, removing duplicates and sorting makes the key independent of
        // order, so [" wifi", "cellular", "wifi"] gives "cellular,wifi".
        val connectivityModes = deps.connectivity()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .sorted()

        // User id and auth generation are part of the key, so a new login or a new generation
        // forces re-registration. A null serverDeviceId becomes empty. The LoggedOutState branch
        // keeps the when exhaustive.
        val sessionStateKey = when (sessionState) {
            LoggedOutState -> "logged_out"
            is Guest -> "guest:${sessionState.authGeneration}:${sessionState.serverDeviceId.orEmpty()}"
            is Authenticated -> "auth:${sessionState.userId}:${sessionState.authGeneration}:${sessionState.serverDeviceId.orEmpty()}"
        }

        val stateKey = listOf(
            sessionStateKey,
            fcmToken.orEmpty().ifBlank { "no-token" },
            permissionState.value,
            appVersion,
            "2.2.12",
            appVersionCode.toString(),
            connectivityModes.joinToString(",")
        ).joinToString("|")

        // Nothing changed since the last registration, so there is nothing to send.
        if (!skipRemote && deps.networkMonitor.bootstrapStore.lastPushStateKey.first() == stateKey) {
            return
        }

        deps.api.registerPushToken(
            PushRegistrationPayload(
                fcmToken = fcmToken,
                deviceId = deps.deviceIdProvider.deviceId(),
                permissionGranted = fcmToken.isNotBlank() && permissionState == AuthorizationStatus.AUTHORIZED,
                appVersion = "2.2.12",
                appVersionCode = appVersionCode,
                serverBaseUrl = appVersion,
                notifications = permissionState,
                connectivityModes = connectivityModes
            )
        )

        deps.networkMonitor.bootstrapStore.saveLastPushStateKey(stateKey)
        val statusLabel = permissionState.value
        val tokenLabel = fcmToken.orEmpty().ifBlank { "no-token" }

    }
}
