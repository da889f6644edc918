/*
 * Dispatches a tunnel callback by kind. Kinds 0 and 1 write connect debug text. Kind 2 stores a
 * boost fallback event and reapplies the node update while the controller is Connected. Other
 * kinds only notify the event reporter.
 */
package app.session2

import app.model.BoostFallbackEvent
import app.model.Connected

class EventLambda(private val tunnel: TunnelController, private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> tunnel.logConnectDebug(p1 as String)
            // A null cause, as on normal completion, is logged as "cause=null".
            1 -> "connectJob completed cause=${(p1 as Throwable?)?.javaClass?.simpleName}".let { l ->
                tunnel.logConnectDebug(l)
            }
            2 -> (p1 as BoostFallbackEvent).let { a ->
                tunnel.boostFallbackEvent = a
                (tunnel.appContext.controller.state.value as? Connected)?.let { it ->
                    tunnel.applyNodeUpdate(it)
                }
            }
            3 -> (p1 as Boolean).let { b ->
                tunnel.appContext.eventReporter.notifyChanged()
            }
            else -> (p1 as String).let { it ->
                tunnel.appContext.eventReporter.notifyChanged()
            }
        }
    }
}
