/*
 * Handles a failed connect report: it logs the failure with the node ID and, for a live attempt,
 * records the outcome in the shared reference holders. Those holders are `network`, which gets a
 * fresh marker, and `deviceError`, which may get a restored formatter. It does this only when the
 * error is not a cancellation, no deadline is set and the client confirms the attempt is still
 * active.
 */
package app.session2

import app.model.Connected
import app.model.GroupedServer
import app.model.RouteHelper
import app.model.VpnState
import app.update.ErrorClassifier
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

internal class ConnectFailureReporter(
    private val client: TunnelController,
    private val node: VpnState,
    private val deadline: Long?,
    private val token: String,
    private val retryDelay: Long,
    private val network: Ref.ObjectRef<Any?>,
    private val server: GroupedServer?,
    private val deviceError: Ref.ObjectRef<PlanLabelFormatter?>,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // The cast assumes the state is Connected; any other VpnState throws ClassCastException
        // before anything is logged.
        val nodeId = (node as Connected).nodeId
        val simpleName = error.javaClass.simpleName
        client.log("connect report failed nodeId=$nodeId error=$simpleName: ${error.message}")
        // Cancellations and attempts that carry a deadline are only logged; no state is changed.
        if (error !is CancellationException && deadline == null) {
            if (client.isActiveAttempt(retryDelay, token)) {
                // A fresh marker identifies this failed attempt
                val marker = Any()
                client.setReportToken(marker)
                network.element = marker
                // Errors the classifier cannot map are treated as ServerConfigFailed.
                val reason = ErrorClassifier.classify(error) ?: ConnectFailure.ServerConfigFailed
                // The negation is the retry case: a server exists and the error is either
                // retryable, or it is NodeUnavailable on a free shared route; then deviceError is
                // left untouched.
                if (server == null ||
                    !client.isRetryableFailure(error) &&
                    (reason != ConnectFailure.NodeUnavailable || !RouteHelper.isFreeSharedRoute(server))
                ) {
                    var restored: PlanLabelFormatter?
                    if (client.restorePending) {
                        restored = PlanLabelFormatter(client.restoreTarget)
                        client.restorePending = false
                        // The pending restore is used up even when discarded: for these four
                        // reasons the flag is cleared, but null is published instead of a
                        // formatter.
                        if (reason in setOf(
                                ConnectFailure.TrafficExceeded,
                                ConnectFailure.DeviceLimitExceeded,
                                ConnectFailure.HigherPlanRequired,
                                ConnectFailure.VpnPermissionRequired,
                            )
                        ) {
                            restored = null
                        }
                    } else {
                        restored = null
                    }
                    deviceError.element = restored
                }
            }
        }
    }
}
