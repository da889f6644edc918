/*
 * Waits on the session monitor with a 15000 limit, then converts its current account source into
 * session info.
 */
package app.session2

import app.core.SessionInfoFactory
import app.model.AccountSource
import kotlinx.coroutines.flow.StateFlow

private suspend inline fun AppContainer.delayedStatus(): Any? {
    val monitor = sessionMonitor
    monitor.getReady((15 * 1000).toLong())
    // The flow is cast to StateFlow so its current value can be read directly.
    return SessionInfoFactory.toSessionInfo((monitor.state.flow as StateFlow<*>).value as AccountSource)
}
