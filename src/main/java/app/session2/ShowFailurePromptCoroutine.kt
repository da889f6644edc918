/*
 * Runs the crash callback, sets the route and latency state, then restarts.
 */
package app.session2

private suspend inline fun VpnViewModel.showFailurePrompt() {
    appContext.appContext.crashCallback()
    dnsRoute = "auto"
    latencyState = "failure_prompt"
    restart()
}
