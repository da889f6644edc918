/*
 * Runs one disconnect request against the tunnel controller as a suspending function of a scope.
 * It first waits up to one second for a cancel-report step to confirm, then cancels the retry,
 * connect and monitor jobs and takes one of three exits: a quiet idle cleanup, an abort of a
 * connect attempt that has no tunnel state yet, or a full stop that builds a disconnect report,
 * sends it in the background, posts a notification and updates the status text. Failures complete
 * the controller's shared disconnect result with false, but only while `owner` is identical to
 * `service.disconnectOwner`. The finally block finishes the disconnect only when this request
 * still owns it, no reports are pending and the VPN state is Idle.
 */
package app.session2

import app.model.Connected
import app.model.Connecting
import app.model.DisconnectSource
import app.model.Idle
import app.model.NotificationType
import app.model.Paused
import app.model.Preparing
import app.model.Reconnecting
import app.model.findNodeFor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * `silent` enables the idle shortcut and zeroes the traffic and duration sent in the report;
 * `fromUser` enables the connect-abort path; `owner` is compared by identity, never by equality;
 * `targets` is used only by the cancel-report step.
 */
class DisconnectCoroutine(
    private val service: TunnelController,
    private val silent: Boolean,
    private val fromUser: Boolean,
    private val owner: Any?,
    private val targets: List<*>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Set once the pending connection attempt is confirmed cancelled.
        var disconnecting = false
        try {
            // A timeout gives null, so null and false both count as failure; the throw lands in
            // the generic catch with `disconnecting` still false, which triggers the direct tunnel
            // stop there.
            val stopped = withTimeoutOrNull(1000L, CancelReportCoroutine(service, targets))
            if (stopped != true) {throw IllegalStateException("VPN connection cancellation did not complete.")}
            // From this point a failure no longer stops the tunnel directly, and the finally block
            // becomes eligible to finish the disconnect.
            disconnecting = true
            service.cache.clear()

            // Each job is cancelled before its reference is cleared, so the cancel still reaches
            // the running job.
            service.retryJob?.cancel()
            service.clearRetryJob()
            service.connectJob?.cancel()
            service.clearConnectJob()
            service.monitorJob?.cancel()
            service.clearMonitorJob()

            // This single snapshot drives every branch below; the catch and finally blocks read
            // the store again instead.
            val state = service.appContext.sessionStore().vpnState.value
            // Nothing is running and no session exists, so only stored session data and the busy
            // flag are reset; the finally block can still call `finishDisconnect` because
            // `disconnecting` is already true.
            if (silent && state == Idle && service.activeSession == null) {
                service.appContext.sessionStore().clearSession(true)
                service.setBusy(false)
                service.refresh()
                return
            }

            // Still busy before any tunnel state exists: abort the connect attempt instead.
            if (service.busy && fromUser && state !is Connecting && state !is Connected &&
                state !is Reconnecting && state !is Paused && state != Preparing
            ) {
                // Only the attempt job is cancelled here, and `endSession` runs only when a
                // session exists, with the reason "user_cancel_connecting".
                service.connectAttemptJob?.cancel()
                service.setBusy(false)
                if (service.activeSession != null) {
                    service.endSession(DisconnectSource.USER, "user_cancel_connecting")
                }
                service.refresh()
                service.uiState.value = service.uiState.value.copy(
                    statusText = service.localize(
                        "Connection cancelled.",
                        "\u062a\u0645 \u0625\u0644\u063a\u0627\u0621 \u0627\u0644\u0627\u062a\u0635\u0627\u0644.",
                        "\u5df2\u53d6\u6d88\u8fde\u63a5\u3002",
                        "\u0627\u062a\u0635\u0627\u0644 \u0644\u063a\u0648 \u0634\u062f.",
                        "Ba\u011flant\u0131 iptal edildi."
                    ),
                    statusDetail = null,
                    statusAction = null,
                )
                return
            }

            // Resolution order: the first pending report's node, then the node carried by the
            // tunnel state, then the stored profile's node if its configText is not blank, then
            // the catalog node for the selected location, else null. Example: state Idle, profile
            // with blank configText, a location selected, so the id comes from `findNodeFor`.
            val nodeId = service.pendingReports.values.firstOrNull()?.nodeId ?: when (state) {
                is Connecting -> state.nodeId
                is Connected -> state.nodeId
                is Reconnecting -> state.nodeId
                is Paused -> state.nodeId
                else -> service.appContext.sessionStore().profile.value
                    ?.takeIf { !it.configText.isNullOrBlank() }
                    ?.nodeId
                    ?: service.uiState.value.selectedLocation
                        ?.let { findNodeFor(service.nodeCatalog, it) }
                        ?.id
            }

            // A session belonging to a different node is ignored, so its duration is not counted
            // for this node.
            val session = service.activeSession?.takeIf { it.nodeId == nodeId }
            val durationSeconds = service.sessionDurationSeconds(state, session)
            val traffic = service.appContext.sessionStore().traffic.value
            val bytesReceived = traffic.bytesReceived
            service.logEvent(
                "disconnect requested nodeId=" + nodeId + " bytesSent=" + traffic.bytesSent +
                    " bytesReceived=" + bytesReceived + " durationSeconds=" + durationSeconds
            )
            service.uiState.value = service.uiState.value.copy(
                statusText = service.localize(
                    "Stopping tunnel...",
                    "\u062c\u0627\u0631\u064d \u0625\u064a\u0642\u0627\u0641 \u0627\u0644\u0646\u0641\u0642...",
                    "\u6b63\u5728\u505c\u6b62\u96a7\u9053...",
                    "\u062f\u0631 \u062d\u0627\u0644 \u062a\u0648\u0642\u0641 \u062a\u0648\u0646\u0644...",
                    "T\u00fcnel durduruluyor..."
                ),
                statusDetail = null,
                statusAction = null,
            )

            // Session and profile are filtered to `nodeId` again, so a profile for another node
            // becomes null and is not reported.
            val currentSession = service.activeSession?.takeIf { it.nodeId == nodeId }
            val profile = service.appContext.sessionStore().profile.value?.takeIf { it.nodeId == nodeId }
            val connecting = state as? Connecting
            // A connect attempt that never produced a session or a profile has nothing to report.
            val skipReport = connecting != null &&
                service.lastConnectKey == connecting.nodeId + ":" + connecting.protocol &&
                currentSession == null && profile?.configText == null

            // Both field suppliers get the same session and profile and differ only by index 0 or
            // 1. With `silent`, bytes sent, bytes received and duration are all reported as zero.
            val report = if (nodeId != null && !skipReport) {
                prepareDisconnectReport(
                    nodeId,
                    ReportFieldSupplier(currentSession, profile, 0),
                    ReportFieldSupplier(currentSession, profile, 1),
                    DisconnectSource.USER,
                    service.networkInfo(),
                    currentSession?.sessionId,
                    service.usesProfile(profile),
                    BeforeReportCoroutine(service),
                    AfterReportCoroutine(service),
                    if (silent) 0L else traffic.bytesSent,
                    if (silent) 0L else bytesReceived,
                    if (silent) 0 else durationSeconds,
                    ReportCompleteCoroutine(service),
                )
            } else {
                null
            }
            // Without a report the stored session is cleared at once.
            if (report == null) {
                service.appContext.sessionStore().clearSession(true)
            }

            service.setNotice(null)
            if (report == null) {
                service.logEvent("disconnect skipped report because nodeId is null")
            } else {
                service.logEvent("disconnect report start nodeId=" + report.nodeId)
                // The report is sent in a background job, so the disconnect flow continues without
                // waiting for the network call.
                service.launchInBackground(SendDisconnectReportCoroutine(service, report))
            }
            service.appContext.notifier().notify(
                NotificationType.CONNECTION_STATUS,
                service.localize(
                    "VPN Disconnected",
                    "\u062a\u0645 \u0642\u0637\u0639 \u0627\u062a\u0635\u0627\u0644 VPN",
                    "VPN \u5df2\u65ad\u5f00",
                    "VPN \u0642\u0637\u0639 \u0634\u062f",
                    "VPN Ba\u011flant\u0131s\u0131 Kesildi"
                ),
                service.localize(
                    "The VPN tunnel has been stopped.",
                    "\u062a\u0645 \u0625\u064a\u0642\u0627\u0641 \u0646\u0641\u0642 VPN.",
                    "VPN \u96a7\u9053\u5df2\u505c\u6b62\u3002",
                    "\u062a\u0648\u0646\u0644 VPN \u0645\u062a\u0648\u0642\u0641 \u0634\u062f.",
                    "VPN t\u00fcneli durduruldu."
                ),
            )
            service.uiState.value = service.uiState.value.copy(
                statusText = service.localize(
                    "VPN disconnected.",
                    "\u062a\u0645 \u0642\u0637\u0639 \u0627\u062a\u0635\u0627\u0644 VPN.",
                    "VPN \u5df2\u65ad\u5f00\u3002",
                    "VPN \u0642\u0637\u0639 \u0634\u062f.",
                    "VPN ba\u011flant\u0131s\u0131 kesildi."
                ),
                statusDetail = null,
                statusAction = null,
            )
        } catch (e: CancellationException) {
            // The shared result is completed only by its current owner, and the cancellation is
            // rethrown so it still propagates.
            if (service.disconnectOwner === owner) {
                service.disconnectResult?.complete(false)
            }
            throw e
        } catch (e: Exception) {
            // The attempt was never confirmed cancelled: try to stop the tunnel directly.
            if (!disconnecting && service.disconnectOwner === owner) {
                // `runCatching` keeps a failure of the direct stop from replacing the original
                // error; that failure is attached to it as suppressed.
                runCatching { service.appContext.tunnelStopper().invoke() }
                    .exceptionOrNull()
                    ?.let { e.addSuppressed(it) }
            }
            if (service.disconnectOwner === owner) {
                service.disconnectResult?.complete(false)
            }
            service.logEvent("disconnect did not finish: " + e.message)
            // Busy is cleared only when cancellation was confirmed and the state is now Idle.
            // Example: `disconnecting` true but the state is still Connected gives busy true, and
            // the "Stopping..." status is shown.
            service.setBusy(!(disconnecting && service.appContext.sessionStore().vpnState.value == Idle))
            service.refresh()
            if (service.busy) {
                service.uiState.value = service.uiState.value.copy(
                    statusText = service.localize(
                        "Stopping...",
                        "\u062c\u0627\u0631\u064d \u0627\u0644\u0625\u064a\u0642\u0627\u0641...",
                        "\u6b63\u5728\u505c\u6b62\u2026",
                        "\u062f\u0631 \u062d\u0627\u0644 \u062a\u0648\u0642\u0641...",
                        "Durduruluyor..."
                    ),
                    statusDetail = null,
                    statusAction = null,
                )
            }
        } finally {
            // Runs after every exit, including the early returns and rethrown cancellation, so the
            // final cleanup depends only on the four conditions checked here.
            if (disconnecting && service.disconnectOwner === owner && service.pendingReports.isEmpty() &&
                service.appContext.sessionStore().vpnState.value == Idle
            ) {
                service.finishDisconnect()
                // Re-check after suspending; another request may have taken over.
                if (service.disconnectOwner === owner && service.pendingReports.isEmpty() &&
                    service.appContext.sessionStore().vpnState.value == Idle
                ) {
                    // The target, the pending connection and busy are reset only if the ownership
                    // and idle checks still hold after `finishDisconnect`.
                    service.setDisconnectTarget(null)
                    service.pendingConnection = null
                    service.setBusy(false)
                    service.refresh()
                }
            }
        }
    }
}
