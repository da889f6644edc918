package app.network.dto

import app.auth.AuthRetryHandler
import kotlinx.coroutines.CoroutineScope

/** Coroutine block that runs [request] through [handler] and yields its result. */
fun requestInvokeLambda(
    handler: AuthRetryHandler,
    request: NetworkState,
): suspend CoroutineScope.() -> Any? = {
    handler.execute(request)
}
