/*
 * Runs the node sync job on the store's IO dispatcher, then refreshes the store.
 */
package app.session2

import app.billing.SyncNodeJob
import kotlinx.coroutines.withContext

class ServerLatencySync(
  private val viewModel: AppContainer,
  private val input: ConversionAttemptKey,
) {
  suspend fun run() {
    val store = viewModel.statusStore
    val context = store.dispatchers.io
    val sessionKey = input.trafficStateVersion
    val idemKey = input.idempotencyKey
    withContext(context) {
      SyncNodeJob(store, sessionKey, idemKey).run()
    }
    // Runs only after the sync job returns, back on the caller's context.
    store.refresh()
  }
}
