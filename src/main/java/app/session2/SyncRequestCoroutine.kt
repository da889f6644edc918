/*
 * Runs a ConfigIntEmitter for the active protocol id on the app container's dispatcher through
 * Coroutines.runIn.
 */
package app.session2

import app.storage.ConfigIntEmitter
import app.main.Coroutines

suspend fun TunnelController.syncRequestCoroutine() {
        val appContainer = repository.appContainer
        Coroutines.runIn(
            appContainer.dispatcher,
            ConfigIntEmitter(activeProtocolId, appContainer, null)
        )
}
