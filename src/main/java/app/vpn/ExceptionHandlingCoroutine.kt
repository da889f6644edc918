/*
 * Hands value to the dispatch adapter and routes any ordinary exception to the wrapper's handler,
 * while cancellation is rethrown so the calling coroutine still stops.
 */
package app.vpn

import app.model.VpnTrafficSnapshot
import app.session2.DispatchAdapter
import app.auth.TaggedWrapper
import java.util.concurrent.CancellationException

suspend fun exceptionHandlingCoroutine(
    value: VpnTrafficSnapshot,
    dispatch: DispatchAdapter,
    wrapper: TaggedWrapper,
) {
    try {
        dispatch.invoke(value)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        wrapper.handler.invoke(e)
    }
}
