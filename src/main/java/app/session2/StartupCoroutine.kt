/*
 * Runs startup work in order: item collection, an analytics flush, purchase sync, a concurrent
 * home prefetch, a speed test, and a VPN status refresh.
 */
package app.session2

import com.elteto.app.EltetoApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.startupCoroutine(application: EltetoApplication) {
    val container = application.container
    container.syncManager.collectItems()

    val analytics = container.analytics
    // The analytics check finishes on the io dispatcher before purchase sync starts.
    withContext(analytics.dispatchers.io) {
        analytics.run {
            // A batch is sent only when online and at least one of the three event queues is
            // non-empty.
            if (Networking.isOnline(context) &&
                (
                    _handledEvents.value.isNotEmpty() ||
                        notificationEvents.value.isNotEmpty() ||
                        _scheduledNotifications.value.isNotEmpty()
                )
            ) {
                sendBatch()
            }
        }
    }

    container.purchaseSync.launchSync()
    // Launched as a child of this scope, so the prefetch runs alongside the remaining steps
    // instead of delaying them.
    launch {
        homePrefetchJob(application)
    }
    container.speedTestRepository.runSpeedTestAsync()
    (container.reconnectPolicy as DefaultVpnController).refreshStatus()
}
