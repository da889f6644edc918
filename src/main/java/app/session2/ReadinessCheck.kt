/*
 * Reports ready when the first value of the delayed preference flow is true. Otherwise it is ready
 * only if the first value of the serializer flow is non-null.
 */
package app.session2

import kotlinx.coroutines.flow.first

internal class ReadinessCheck(
    private val service: AppContainer,
) {
    suspend fun isReady(): Boolean {
        if (service.appPreferences.delayedFlow.first()) {
            return true
        }
        return service.deviceInfoProvider.serializer.first() != null
    }
}
