/*
 * Waits until the app container is ready, then refreshes its tunnel controller.
 */
package app.session2

class SessionLoader(
    private val appContainer: AppContainer,
) {
    suspend fun load() {
        // The tunnel controller is only read after this point, once readiness has completed.
        appContainer.ready.await()
        val controller = appContainer.tunnelController

        controller.refreshOnMain()
    }
}
