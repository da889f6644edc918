/*
 * Reads the heavy_traffic feature flag and treats any failure other than cancellation as disabled.
 */
package app.session2

import java.util.concurrent.CancellationException

internal suspend fun HeavyTrafficCheckJob(sessionManager: BoostManager): Boolean {
    return try {
        sessionManager.featureFlags.isEnabled("heavy_traffic")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        false
    }
}
