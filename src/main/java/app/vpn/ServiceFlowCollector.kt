/*
 * Runs serviceFlushContinuation for the controller on its io dispatcher, suspending until that
 * call returns.
 */
package app.vpn

import kotlinx.coroutines.withContext

suspend fun serviceFlowCollector(controller: DefaultVpnController) {
    withContext(controller.dispatchers.io) {
        app.vpn.serviceFlushContinuation(
            controller = controller
        )
    }
}
