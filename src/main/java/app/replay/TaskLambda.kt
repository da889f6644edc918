/*
 * Runs one of twenty-five small actions chosen by caseId (0 to 23, plus a default for any other
 * id), each casting target, arg1 and arg2 to the types that case expects, so a mismatched argument
 * fails with a ClassCastException. The cases cover per-frame replay visibility bookkeeping, UI
 * handlers that write Compose MutableState flags and launch coroutines in view-model or holder
 * scopes, read-modify-write updates of JSON state files, a service stop request that hands back a
 * CompletableDeferred, and publishing traffic snapshots. Most cases return Unit. Cases 10, 11, 20
 * and 22 return a policy decision, a Boolean, a merged delivery state and a Boolean.
 */
package app.replay

import app.links.openUrlExternally
import app.model.BoostExpiryDeliveryState
import app.model.BoostFallbackEvent
import app.model.BoostFallbackEventRef
import app.model.GroupedServer
import app.model.ManagedDevice
import app.model.RoutingMode
import app.model.TrafficStatusRef
import app.model.VpnTrafficSnapshot
import app.replay.state.SnapshotState
import app.replay.tasks.GlobalLayoutHandlerCall
import app.service.StopCompletion
import app.storage.ActivationAttempts
import app.storage.BoostFileStore
import app.storage.ExpiryDeliveryRecord
import app.storage.FileStateStore
import app.storage.RecentConnectionSnapshot
import app.storage.RecentConnectionStore
import app.storage.VersionedStore
import app.storage.listLogFiles
import app.storage.writeStateFile
import app.storage.writeStateFileLocked
import app.ui.AccountDependenciesHolder
import app.ui.AccountOwner
import app.ui.AccountState
import app.session2.AccountUiState
import app.session2.ActionMarker
import app.ui.AnalyticsTracker
import app.ui.AppContext
import app.ui.AuthContext
import app.ui.AuthStatus
import app.session2.BoostCoordinator
import app.ui.CheckoutErrorCode
import app.ui.CheckoutViewModel
import app.ui.ClaimEventResult
import app.session2.ClaimStatus
import app.session2.ConnectPromptType
import app.session2.DirectPurchaseUiState
import app.ui.FeedbackArgs
import app.ui.FeedbackHolder
import app.session2.IdleState
import app.ui.MutableTap
import app.session2.PendingSessionSync
import app.ui.ProfileChoice
import app.ui.PromoBannerState
import app.ui.PromoStatusHolder
import app.session2.ReactivationEventRecord
import app.session2.ReactivationUiState
import app.ui.RecoveryJob
import app.ui.RetryState
import app.session2.RevocableGrant
import app.ui.ServerOption
import app.session2.TelemetryManager
import app.ui.VpnSessionHost
import app.ui.VpnViewModel
import app.session2.WelcomeGiftOffer
import app.ui.isEligible
import app.ui.openInBrowser
import app.vpn.SnapshotStore
import app.vpn.VpnStateManager
import app.vpn.VpnTrafficStats

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope

import java.util.Locale

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch

/**
 * Runs one case of a replay or session task, selected by [caseId].
 */
@Suppress("UNCHECKED_CAST")
class TaskLambda(val target: Any?, val arg1: Any?, val arg2: Any?, val caseId: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (caseId) {
            0 -> {
                val recorder = target as SnapshotRecorder
                val view = arg1 as View
                val state = arg2 as SnapshotState
                var visible = false
                // frames counts every call, including calls answered from the cache.
                state.frames += 1L
                // A non-null cached value skips evaluation entirely; GlobalLayoutHandler kind 0
                // turns a cached false back into null, so the next frame evaluates again.
                val cached = state.cached
                if (cached != null) {
                    visible = cached
                } else if (!recorder.isEnabledFlag) {
                    // Caching false makes later frames skip the clock check until a layout pass
                    // clears it.
                    state.cached = false
                } else {
                    val now = recorder.config.clock.nanoTime()
                    // Re-evaluate visibility at most once per second
                    if (state.lastCheck == 0L || now - state.lastCheck >= 1_000_000_000L) {
                        // Example: with lastCheck at 2_000_000_000 ns, a frame at 2_600_000_000 is
                        // only 0.6 s later and skips evaluation, while one at 3_000_000_000 runs
                        // it; a lastCheck of 0 always runs it.
                        state.lastCheck = now
                        // evaluate is given a GlobalLayoutHandlerCall of kind 3 for this view, and
                        // its result is cast to a nullable Boolean.
                        val result = recorder.evaluate(GlobalLayoutHandlerCall(recorder, 3, view)) as Boolean?
                        if (result == null) {
                            // A null result resets lastCheck to 0 so the very next frame retries
                            // instead of waiting a second; cached stays null and visible stays
                            // false.
                            state.lastCheck = 0L
                        } else {
                            state.cached = result
                            visible = result
                        }
                    }
                }
                if (!visible) {
                    val config = recorder.config
                    // Applies only to an invisible view, for the matching host name, before any
                    // layout pass has set ready, when the view has transient state or pending
                    // changes.
                    if (config.hostName == "posthog-flutter" && !state.ready
                            && (view.hasTransientState() || recorder.hasPendingChanges(view))) {
                        val animation = view.animation
                        if (animation != null && animation.hasStarted()) {
                            view.animation?.hasEnded()
                        }
                    }
                }
                synchronized(state.lock) { }
                return Unit
            }
            1 -> {
                // PROMO_EXPIRED is sent only when the active promo has an expiry and the account
                // has no active plan; a null promo, a null expiry or an active plan gives DEFAULT.
                val promo = ((arg1 as MutableState<*>).value as PromoStatusHolder).activePromo
                val status = if (promo?.expiresAt != null && !((arg2 as MutableState<*>).value as AccountUiState).hasActivePlan) {
                    PromoBannerState.PROMO_EXPIRED
                } else {
                    PromoBannerState.DEFAULT
                }
                (target as (PromoBannerState) -> Unit).invoke(status)
                return Unit
            }
            2 -> {
                (arg1 as MutableState<Boolean>).value = false
                // The dialog flag is cleared in every case; the retry state is reset only while
                // the pending value is a PendingSessionSync.
                if ((arg2 as MutableState<*>).value is PendingSessionSync) (target as RetryState).reset()
                return Unit
            }
            3 -> {
                (target as AccountOwner).refreshLogs()
                val logFiles = listLogFiles((arg2 as AccountDependenciesHolder).logs.directory)
                val context = arg1 as Context
                if (logFiles.isEmpty()) {
                    Toast.makeText(context, "No debug logs to share.", Toast.LENGTH_SHORT).show()
                } else {
                    // Each file gets a content URI from the "<package>.fileprovider" authority;
                    // getUriForFile throws if no FileProvider matches that authority or the file
                    // lies outside its configured paths, and that exception is not caught here.
                    val uris = logFiles.map { file ->
                        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
                    }
                    val streams = ArrayList(uris)
                    val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
                    intent.type = "text/plain"
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams)
                    // Without this read grant, the app that receives the share could not open the
                    // content URIs.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // A failure to start the chooser, such as no activity to handle it, is caught
                    // and shown as a toast instead of propagating.
                    val result = runCatching { context.startActivity(Intent.createChooser(intent, "分享调试日志")) }
                    if (result.exceptionOrNull() != null) {
                        Toast.makeText(context, "Unable to share debug logs.", Toast.LENGTH_SHORT).show()
                    }
                }
                return Unit
            }
            4 -> {
                val purchase = arg2 as MutableState<*>
                // A blocked stage with PAYMENT_OVERLAP goes to onPostPayment; otherwise
                // reconciliation starts only for an eligible session whose checkout can proceed
                // and is neither reconciling nor completed.
                if ((purchase.value as DirectPurchaseUiState).stage == AuthStatus.BLOCKED
                        && (purchase.value as DirectPurchaseUiState).errorCode == CheckoutErrorCode.PAYMENT_OVERLAP) {
                    (target as CheckoutViewModel).onPostPayment()
                } else {
                    val holder = (arg1 as AccountOwner).sessionHolder
                    val uiState = holder.flow
                    if (isEligible(uiState.value.sessionState)) {
                        val checkout = uiState.value.directCheckout
                        if (checkout.canCheckout && !checkout.isReconciling && !checkout.isCompleted) {
                            // isReconciling is set before the launch, so a repeated tap sees it
                            // already set and starts nothing more.
                            uiState.value = uiState.value.copy(
                                directCheckout = uiState.value.directCheckout.copy(isReconciling = true)
                            )
                            holder.scope.launch { holder.reconcileCheckout() }
                        }
                    }
                }
                return Unit
            }
            5 -> {
                val serverId = (arg1 as ServerOption).id
                val owner = target as AccountOwner
                // The server switch runs in the view-model scope; the dialog flag is cleared right
                // away, without waiting for the switch to finish.
                owner.viewModelScope.launch { owner.selectServer(serverId) }
                (arg2 as MutableState<Boolean>).value = false
                return Unit
            }
            6 -> {
                val owner = target as AccountOwner
                val mode = arg1 as RoutingMode
                // Tracking and the routing change happen only while debugMode is true; the dialog
                // flag is cleared either way.
                if (owner.debugMode) {
                    TelemetryManager.track(
                        "setting_change",
                        mapOf("key" to "routing_mode", "value" to mode.name.lowercase(Locale.ROOT))
                    )
                    owner.viewModelScope.launch { owner.setRoutingMode(mode) }
                }
                (arg2 as MutableState<Boolean>).value = false
                return Unit
            }
            7 -> {
                val owner = target as AccountOwner
                val appContext = arg1 as AppContext
                // Same pattern as case 5: the change is launched in the view-model scope and the
                // dialog closes right away.
                owner.viewModelScope.launch { owner.applyAppContext(appContext) }
                (arg2 as MutableState<Boolean>).value = false
                return Unit
            }
            8 -> {
                (arg2 as MutableState<Any?>).value = null
                val device = arg1 as ManagedDevice
                val owner = target as AccountOwner
                val deviceId = device.deviceId
                // snapshot() is called before the launch, and its result is passed to revokeDevice
                // together with the device id captured above.
                val session = owner.session.snapshot()
                owner.viewModelScope.launch { owner.revokeDevice(session, deviceId) }
                return Unit
            }
            9 -> {
                // With a support email set, this only raises the dialog flag; otherwise it opens a
                // mail link in the browser with the arg1 context.
                if ((target as AccountDependenciesHolder).supportEmail != null) (arg2 as MutableState<Boolean>).value = true
                else openInBrowser(arg1 as Context, "mailto:vpnsupport@vpnapp.example")
                return Unit
            }
            // The event is read from the ObjectRef when this runs, not when the lambda was built,
            // so the latest assignment to element is the one decided on.
            10 -> return (target as BoostCoordinator).policy.decide(
                (arg1 as Ref.ObjectRef<*>).element as BoostFallbackEventRef,
                arg2 as BoostExpiryDeliveryState
            )
            11 -> {
                val grant = target as RevocableGrant
                val viewModel = arg1 as VpnViewModel
                val status = arg2 as TrafficStatusRef
                // True once the grant is revoked or once the tunnel's current state equals the
                // given status.
                return grant.revoked || viewModel.repository.tunnel.status.state.value == status
            }
            12 -> {
                val choice = target as ProfileChoice
                // USE_ORIGINAL_ACCOUNT toggles the shown flag instead of being reported; every
                // other choice goes to the callback.
                if (choice == ProfileChoice.USE_ORIGINAL_ACCOUNT) {
                    val shown = arg2 as MutableState<Boolean>
                    shown.value = !shown.value
                } else {
                    (arg1 as (ProfileChoice) -> Unit).invoke(choice)
                }
                return Unit
            }
            13 -> {
                // Both consents are taken from their switch states before the completion callback
                // runs.
                TelemetryManager.setAnalyticsConsent((arg1 as MutableState<Boolean>).value)
                TelemetryManager.setCrashConsent((arg2 as MutableState<Boolean>).value)
                (target as () -> Unit).invoke()
                return Unit
            }
            14 -> {
                // The server id is passed only for a CONNECT_BLOCKED prompt; other prompts, or a
                // null server, pass null.
                val serverId = (arg2 as GroupedServer?)?.id
                val prompt = arg1 as ConnectPromptType
                (target as (ConnectPromptType, String?) -> Unit).invoke(
                    prompt,
                    if (prompt == ConnectPromptType.CONNECT_BLOCKED) serverId else null
                )
                return Unit
            }
            15 -> {
                (target as (ActionMarker) -> Unit).invoke(arg1 as ActionMarker)
                (arg2 as RecoveryJob).handle.set(null)
                return Unit
            }
            16 -> {
                val holder = target as FeedbackHolder
                // Any running feedback job is cancelled and the flow returns to IdleState before
                // the page opens; a null url falls back to the default help page.
                holder.job?.cancel()
                holder.job = null
                holder.flow.value = IdleState
                val url = (arg2 as FeedbackArgs).url ?: "https://vpnapp.example/help/"
                openUrlExternally(arg1 as Context, url)
                return Unit
            }
            17 -> {
                val reactivation = arg1 as MutableState<*>
                // Records a claimed connect-tap event using the entry source and the auto-connect
                // flag read from the reactivation state, before resuming the claim and moving to
                // HOME.
                AnalyticsTracker.shared.track(
                    ReactivationEventRecord(
                        MutableTap.CONNECT_TAP,
                        (reactivation.value as ReactivationUiState).entrySource,
                        ClaimStatus.CLAIMED,
                        ClaimEventResult.CLAIMED,
                        autoConnectRequested = (reactivation.value as ReactivationUiState).autoConnectRequested
                    )
                )
                (target as AuthContext).resumeClaim()
                (arg2 as MutableState<AccountState>).value = AccountState.HOME
                return Unit
            }
            18 -> {
                val host = target as VpnSessionHost
                val offer = arg1 as WelcomeGiftOffer
                // The offer is stored first; then the state moves to HOME and the current session
                // is restarted with true.
                host.store.add(offer)
                (arg2 as MutableState<AccountState>).value = AccountState.HOME
                host.current().restart(true)
                return Unit
            }
            19 -> {
                val store = target as VersionedStore
                val deliveries = store.read()
                // Removes every delivery matching both account id and boost id. Example: three
                // records with one match leave two, which compare unequal to the original, so the
                // file is rewritten; with no match the lists are equal and nothing is written.
                val remaining = deliveries.filterNot { it.accountId == arg1 as String && it.boostId == arg2 as String }
                if (deliveries != remaining) writeStateFile(store.file, store.json.encodeToString(store.serializer, remaining))
                return Unit
            }
            20 -> {
                val store = target as FileStateStore
                val record = store.readExpiryRecord()
                val owner = arg1 as String
                var state = arg2 as BoostExpiryDeliveryState
                // A stored record for the same owner wins: its cardPresented becomes true if it
                // was already true, or if the incoming state has the same boost id and expiry and
                // is presented. Example: stored (b1, t1, false) with incoming (b1, t1, true)
                // returns (b1, t1, true); incoming (b2, t1, true) returns the stored state
                // unchanged.
                if (record != null && record.owner == owner) {
                    val sameDelivery = record.state.boostId == state.boostId && record.state.expiresAt == state.expiresAt
                    val stored = record.state
                    state = stored.copy(cardPresented = stored.cardPresented || sameDelivery && state.cardPresented)
                } else {
                    // A missing record, or one owned by someone else, is replaced by the incoming
                    // state, which is then returned as given.
                    writeStateFile(
                        store.file,
                        store.json.encodeToString(ExpiryDeliveryRecord.serializer(), ExpiryDeliveryRecord(owner, state))
                    )
                }
                return state
            }
            21 -> {
                val store = target as BoostFileStore
                val attempts: ActivationAttempts? = store.readJsonFile(store.recoveryFile, ActivationAttempts.serializer())
                val accountId = arg1 as String
                // Earlier ids are kept only when the file belongs to the same account; a missing
                // file or another account starts from an empty set. Example: stored {a1} for acct
                // plus a2 gives {a1, a2}, and adding a1 again keeps {a1} but still rewrites the
                // file.
                val previous = (if (attempts != null && attempts.accountId == accountId) attempts else null)?.ids ?: emptySet()
                val updated = ActivationAttempts(accountId, previous + (arg2 as String))
                writeStateFileLocked(
                    store.recoveryFile,
                    store.json.encodeToString(ActivationAttempts.serializer(), updated),
                    store.syncFile
                )
                return Unit
            }
            22 -> {
                val store = target as RecentConnectionStore
                val owner = arg1 as String
                var changed = false
                // Runs only when both the in-memory cache and the file belong to owner. It returns
                // true whenever the transform was applied, even if the entries came out the same,
                // and it writes the file only when they differ; the cache is refreshed in both
                // cases.
                if (store.cache.value.owner == owner) {
                    val document = store.readRecentState()
                    if (document != null && document.owner == owner) {
                        val transform = arg2 as (List<*>) -> List<*>
                        val updated = document.copy(entries = transform(document.entries) as List<Nothing>)
                        if (updated != document) store.writeState(updated)
                        store.cache.value = RecentConnectionSnapshot(updated.owner, updated.entries)
                        changed = true
                    }
                }
                return changed
            }
            23 -> {
                val manager = arg2 as VpnStateManager
                val completion = CompletableDeferred<Unit>()
                (target as Ref.ObjectRef<Any?>).element = completion
                val handler = Handler(Looper.getMainLooper())
                val receiver = StopCompletion(completion, handler)
                val intent = arg1 as Intent
                intent.putExtra("stop_completion", receiver)
                try {
                    manager.app.startService(intent)
                } catch (throwable: Throwable) {
                    // The failure is logged and then rethrown, so the caller still sees the
                    // original exception.
                    manager.log("service disconnect intent failed: ${throwable.message}")
                    throw throwable
                }
                return Unit
            }
            else -> {
                val store = target as SnapshotStore
                val snapshot = arg1 as VpnTrafficSnapshot
                val counterReset = arg2 as Ref.BooleanRef
                val callback = store.callback
                // With a callback registered, the snapshot goes only to that callback; the counter
                // baseline, the reset flag and the published stats are left untouched.
                if (callback != null) {
                    callback.invoke(snapshot)
                } else {
                    val last = store.last
                    // Counters that went backwards mean the tunnel restarted
                    counterReset.element = store.recovery != null && last != null
                            && (snapshot.rxBytes < last.first || snapshot.txBytes < last.second)
                    // The new pair becomes the baseline whether or not a reset was detected.
                    store.last = Pair(snapshot.rxBytes, snapshot.txBytes)
                    var fallback: BoostFallbackEvent? = null
                    // On a reset, with no recovery, or while recovery is inactive, fallback stays
                    // null; otherwise a, b and c are copied while holding the recovery lock and
                    // then the counters lock, in that order.
                    if (!counterReset.element) {
                        val recovery = store.recovery
                        if (recovery != null) {
                            synchronized(recovery) {
                                if (recovery.active) {
                                    val counters = recovery.counters
                                    fallback = synchronized(counters) {
                                        BoostFallbackEvent(counters.a, counters.b, counters.c)
                                    }
                                }
                            }
                        }
                    }
                    // The published snapshot takes the input's times, byte, packet and duration
                    // values but carries the fallback computed here in place of the input's.
                    VpnTrafficStats.snapshots.value = VpnTrafficSnapshot(
                        snapshot.connectedAt,
                        snapshot.sampledAt,
                        snapshot.rxBytes,
                        snapshot.txBytes,
                        snapshot.rxPackets,
                        snapshot.txPackets,
                        snapshot.durationMs,
                        fallback
                    )
                }
                return Unit
            }
        }
    }
}
