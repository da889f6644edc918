package app.session2

import com.elteto.app.EltetoApplication

/**
 * Runs the bootstrapper's background sync.
 */
suspend fun EltetoApplication.initSync() {
    // Suspends until the bootstrapper's sync call returns, with resources included.
    container.bootstrapper.runBackgroundSync(
        syncResources = true
    )
}
