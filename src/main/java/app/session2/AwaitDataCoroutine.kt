package app.session2

/**
 * Awaits the status of the session connector.
 */
suspend fun AppContainer.acquireData(): Any? = this.sessionConnectorAlias.awaitStatus()
