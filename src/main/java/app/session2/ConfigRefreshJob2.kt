/*
 * Loads the profile for the controller's environment on that environment's IO dispatcher, and
 * suspends the caller until the loader's result is returned.
 */
package app.session2

import kotlinx.coroutines.withContext

internal class ConfigRefreshJob2(
    private val service: TunnelController,
) {
    suspend operator fun invoke(): Any? {
        val env = service.appContext.environment
        return withContext(env.dispatchers.io) {
            ProfileLoader(env)()
        }
    }
}
