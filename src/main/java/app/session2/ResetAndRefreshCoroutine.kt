/*
 * Clears the debug flag, flushes staging, then updates network-online state.
 */
package app.session2

private suspend inline fun VpnViewModel.resetAndRefresh() {
    debugController = false
    flushStaging()
    appContext.networkOnline.update(MultiActionFunction(13))
}
