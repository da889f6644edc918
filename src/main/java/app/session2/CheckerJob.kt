/*
 * Asks the view model's refresher to refresh, passing null as its argument.
 */
package app.session2

internal class BackgroundRefreshJob(
    private val repository: CheckoutViewModel
) {
    suspend fun run() {
        repository.refresher.refresh(null)
    }
}
