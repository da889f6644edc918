/*
 * Wraps a one-argument function and picks its behaviour by kind. With kind 0, the traffic sync
 * state's time window is normalized both before and after the delegate runs. With any other kind,
 * only the server item's id is passed to the delegate, and Unit is returned.
 */
package app.billing

import app.main.normalizeTimeWindow
import app.model.TrafficSyncState
import app.servers.ServerItemUiModel

class ServerHandlerAdapter(
    private val delegate: Function1<in Any?, Any?>,
    private val kind: Int
) : Function1<Any?, Any?> {
    override fun invoke(param: Any?): Any {
        return when (kind) {
            0 -> {
                var normalizedInput = param as TrafficSyncState
                normalizedInput = normalizedInput.normalizeTimeWindow()
                var result = delegate(normalizedInput) as TrafficSyncState
                result = result.normalizeTimeWindow()
                result
            }
            else -> {
                var item = param as ServerItemUiModel
                val id = item.id
                delegate(id)
                Unit
            }
        }
    }
}
