/*
 * Runs the config store's IO-dispatched work and discards any failure.
 */
package app.session2

class FeaturePrefetchCoroutine(private val container: AppContainer) {
    suspend fun run() {
        runCatching { container.configStore.runOnIoDispatcher(true) }
    }
}
