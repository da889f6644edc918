package app.network.dto

import kotlinx.coroutines.CoroutineScope

/** Block that selects the next host after an HTTP 5xx response. */
internal fun BaseUrlRequestContext.retryOn5xx(
    previousBaseUrl: String?,
): suspend CoroutineScope.() -> Any? = {
    (resolver as BaseUrlResolver).resolveHost(previousBaseUrl, computeBestBaseUrl, "http_5xx")
}
