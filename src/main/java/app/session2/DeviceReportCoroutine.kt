/*
 * Makes account calls for one access token and device id through the owner's dependencies. Only
 * the version report switches to the IO dispatcher itself. Subscription sync and renewal are
 * passed to subscriptionSync, and the session renewal goes to apiService.
 */
package app.session2

import android.os.Build
import app.network.dto.SessionRenewRequest
import kotlinx.coroutines.withContext

private class DeviceReportCoroutine(
    private val owner: AppContainer
) {
    suspend fun reportVersion(accessToken: String, stableDeviceId: String): Any? {
        val dependencies = owner.retryPolicyA.value
        // Built before the dispatcher switch, as manufacturer and model followed by the Android
        // release.
        val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL} / Android ${Build.VERSION.RELEASE}"
        return withContext(dependencies.dispatchers.io) {

            // The token is sent as a Bearer authorization header.
            dependencies.apiService.versionCheck(
                authHeader = "Bearer $accessToken",
                clientId = stableDeviceId,
                clientInfo = deviceModel,
            )
        }
    }

    suspend fun reportSubscription(accessToken: String, stableDeviceId: String) {
        owner.subscriptionSync.syncSubscription(accessToken, stableDeviceId)
    }

    suspend fun reportRenewal(accessToken: String, stableDeviceId: String) {
        owner.subscriptionSync.renewSubscription(accessToken, stableDeviceId)
    }
    suspend fun renewSession(accessToken: String, stableDeviceId: String) =

        owner.apiService.renewSession(
            accessToken,
            SessionRenewRequest(stableDeviceId),
        )
}
