package app.session2

/**
 * Starts an automatic connection attempt triggered by the failure prompt.
 */
suspend fun TunnelController.reportAutoFailurePrompt() {
    this.appContext.appContext.clearHistory()

    // Set before connect() runs, so they are already in place when it starts.
    this.label = "auto"
    this.lastErrorText = "failure_prompt"
    this.connect()
}
