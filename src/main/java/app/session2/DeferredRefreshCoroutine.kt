/*
 * Refreshes and then flushes staging only while the given generation is still current.
 */
package app.session2

private suspend fun TunnelController.deferredRefresh(timestamp: Long) {
    if (timestamp != generation || !connecting2) return
    appContext.onRefresh.invoke()
    if (timestamp != generation) return
    flushStaging()
}
