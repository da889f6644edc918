package app.network.dto

import kotlinx.coroutines.CoroutineScope

/** Block that resolves the API base URL through the context's resolver. */
internal fun BaseUrlRequestContext.resolveBaseUrlFromPayload(): suspend CoroutineScope.() -> Any? = {
    (resolver as BaseUrlResolver).resolveBaseUrl(computeBestBaseUrl)
}
