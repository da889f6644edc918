/*
 * Reads speed test history on the IO dispatcher, treats null as empty, reverses it and keeps at
 * most 50 items.
 */
package app.billing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadRecentItems(repo: SpeedTestRepository): List<SpeedTestHistoryItem> =
    withContext(Dispatchers.IO) {
        repo.client.readHistoryFast().orEmpty().reversed()
    }.take(50)
