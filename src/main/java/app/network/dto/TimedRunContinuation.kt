/*
 * Runs a suspend block with payload under a millisecond timeout, and calls listener.N(payload)
 * only when the wrapped invocation returns true in time.
 */
package app.network.dto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal class TimedRunContinuation(
    private val timeoutMillis: Long,
    private val listener: U6.s_2,
    private val payload: Any?,
    private val block: suspend CoroutineScope.() -> Unit,
) {
    suspend fun run() {
        val result = withTimeoutOrNull(
            timeMillis = timeoutMillis,
            block = SafeSuspendInvocation(block, payload),
        )
        
        // withTimeoutOrNull returns null on timeout, so a run that expires never reaches the
        // listener.
        if (result == true) {
            listener.N(payload)
        }
    }
}
