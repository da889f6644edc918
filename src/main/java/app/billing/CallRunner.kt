/*
 * Runs API calls on the injected IO dispatcher and, through safeApiCall, turns them into a
 * CallResult; fetchResult builds on withDispatcher and passes errors through unchanged.
 */
package app.billing

import app.model.ErrorCode
import app.network.dto.ClientApi
import kotlinx.coroutines.withContext
import net.alletec.AppDispatchers

class CallRunner(
    val service: ClientApi,
    val dispatchers: AppDispatchers,
) {
    /**
     * Switches block onto dispatchers.io and returns its value as is, so callers never choose a
     * dispatcher themselves.
     */
    suspend fun <T> withDispatcher(block: suspend () -> T): T =
        withContext(dispatchers.io) { block() }

    // A successful call without a payload is reported as an unknown error.
    suspend fun <T : Any> fetchResult(block: suspend () -> T?): CallResult<T> = when (
        val result = withDispatcher { safeApiCall(block) }
    ) {
        is Success -> result.value?.let { Success(it) } ?: CallError(ErrorCode.UNKNOWN)
        is CallError -> result
    }
}
