/*
 * Evicts the observed node from the wallet cache on the IO dispatcher, discarding any failure.
 */
package app.session2

import app.storage.IndependentNodeObservation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun AppContainer.prefetch(request: IndependentNodeObservation) {
    runCatching {
        withContext(Dispatchers.IO) { walletCache.evictLocked(request) }
    }
}
