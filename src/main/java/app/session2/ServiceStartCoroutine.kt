/*
 * Sends every connectivity status to onConnectivityChanged; it ends only by exception or
 * cancellation.
 */
package app.session2

private suspend fun ServiceSession.actStartService(): Nothing {
    serviceLoop.connectivity.collect { status -> onConnectivityChanged(status) }
}
