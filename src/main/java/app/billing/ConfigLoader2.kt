package app.billing

import app.main.normalizeTimeWindow
import app.model.TrafficSyncState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads the persisted traffic sync state on the IO dispatcher and normalizes its time window. */
suspend fun PurchaseUpdater.configLoader2(): TrafficSyncState =
    withContext(Dispatchers.IO) {
        // Only the store read runs on IO. Normalization runs after returning to the caller's
        // dispatcher.
        loadTrafficSyncState(store)
    }.normalizeTimeWindow()
