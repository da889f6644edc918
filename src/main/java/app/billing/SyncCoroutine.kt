/*
 * Suspends on the repository store's awaitWrite and returns once it completes.
 */
package app.billing

private suspend fun GeoRepository.syncCoroutine() {
    store.awaitWrite()
}
