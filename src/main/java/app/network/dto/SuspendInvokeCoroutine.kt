package app.network.dto

import app.auth.AuthRetryHandler
import kotlinx.coroutines.CoroutineScope

/** Block that executes the request for the given session snapshot. */
fun AuthRetryHandler.executeRequest(
    snapshot: RequestSessionSnapshot,
): suspend CoroutineScope.() -> Any? = {
    execute(snapshot)
}
