package app.session2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Bootstraps the tunnel on the main thread, then runs the session job and starts the maintenance engine.
 */
suspend fun serviceBootstrap(service: AppContainer) {
    val settings = service.getSettingsStore()
    // The tunnel bootstrap must finish on the main thread before the session job and maintenance
    // engine start.
    withContext(Dispatchers.Main.immediate) { settings.bootstrapTunnel() }
    service.sessionJob.invoke()
    service.maintenanceEngine.start()
}
