/*
 * Turns session statuses into transports and publishes the results to transportsState. mapLatest
 * cancels a pending mapping once a newer status arrives.
 */
package app.session2

import kotlinx.coroutines.flow.mapLatest

internal suspend fun AppContainer.collectSession() {
    val sessionStatuses = sessionConnectorAlias.currentStatus()
    // Starting at null lets the first non-null value through.
    var lastTransports: Any? = null
    sessionStatuses
        .selectWithTransports()
        .mapLatest(::transportsFor)
        .collect { transports ->
            // Forward only values that differ from the last one seen
            if (transports != lastTransports) {
                lastTransports = transports
                transportsState.value = transports
            }
        }
}
