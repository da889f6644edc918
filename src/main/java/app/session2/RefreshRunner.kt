/*
 * Suspends for as long as the refresher's sync loop runs.
 */
package app.session2

internal class RefreshRunner(private val refresher: PurchaseSync) {
    suspend fun run() {
        refresher.runSyncLoop()
    }
}
