package app.session2

import app.network.dto.ApiBaseUrlCandidate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [caller] for [endpoint] on the IO dispatcher.
 */
internal suspend fun eventCollectorCoroutine(
    caller: (ApiBaseUrlCandidate) -> Any?,
    endpoint: ApiBaseUrlCandidate,
): Any? = withContext(Dispatchers.IO) { caller(endpoint) }
