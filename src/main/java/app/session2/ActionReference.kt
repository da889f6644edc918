/*
 * Wraps a bound receiver and an integer kind as a zero-argument function, so one class can stand
 * in for many bound member references. Each secondary constructor fills in the owner class, member
 * name and JVM signature passed to FunctionReferenceImpl, then passes the kind through. invoke
 * dispatches on kind alone, casts the receiver to the type that branch expects and performs one
 * action. The receiver must match the kind; a mismatch fails with ClassCastException inside
 * invoke, not at construction.
 */
package app.session2

import android.os.Build
import android.view.View
import androidx.compose.ui.platform.AndroidComposeView
import androidx.lifecycle.viewModelScope
import app.connections.ClearRecentConnectionsCoroutine
import app.connections.ConnectionsViewModel
import app.auth.DeviceIdProvider
import app.model.GuestSessionExpired
import app.retry.RetryViewModel
import app.signin.EmailSignInStep
import app.signin.EmailSignInViewModel
import app.signin.RequestCodeCoroutine
import app.vpn.VpnProcessMonitor
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.launch

/**
 * Bound member references; [kind] selects which member [invoke] runs on the bound receiver.
 */
internal class ActionReference(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        private val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {

    /**
     * Kind 5 is labelled as GuestSessionManager.networkReadAuthority; every other kind passed here
     * is labelled RetryViewModel.retry, though invoke still acts on the kind.
     */
    constructor(kind: Int, receiver: Any?) : this(
        0,
        receiver,
        if (kind == 5) GuestSessionManager::class.java else RetryViewModel::class.java,
        if (kind == 5) "networkReadAuthority" else "retry",
        if (kind == 5) "networkReadAuthority()Ljava/lang/Object;" else "retry()V",
        0,
        kind,
    )

    /**
     * Always builds kind 7, the expired-session rebuild branch of invoke.
     */
    constructor(manager: GuestSessionManager) : this(
        0, manager, GuestSessionManager::class.java, "requestGuestSessionRebuild", "requestGuestSessionRebuild()V", 0, 7,
    )

    /**
     * Kind 8 is labelled disconnect; any other kind gets the dismissSessionStopFailedNotice label.
     */
    constructor(viewModel: ConnectionViewModel, kind: Int) : this(
        0,
        viewModel,
        ConnectionViewModel::class.java,
        if (kind == 8) "disconnect" else "dismissSessionStopFailedNotice",
        if (kind == 8) "disconnect()V" else "dismissSessionStopFailedNotice()V",
        0,
        kind,
    )

    /**
     * Always builds kind 6, which returns the stored device id.
     */
    constructor(provider: DeviceIdProvider) : this(
        0, provider, DeviceIdProvider::class.java, "currentDeviceId", "currentDeviceId()Ljava/lang/String;", 0, 6,
    )

    /**
     * Name and signature come from the same when, so they stay in step; kind 24 gives
     * "dismissMessage" and "dismissMessage()V", while kinds 20 and 21 fall to the else label.
     */
    constructor(viewModel: ConnectionsViewModel, kind: Int) : this(
        0,
        viewModel,
        ConnectionsViewModel::class.java,
        when (kind) {
            22 -> "clearRecentConnections"
            23, 25, 26 -> "retryFetch"
            24 -> "dismissMessage"
            else -> "dismissSharedOnlyUpgradePrompt"
        },
        when (kind) {
            22 -> "clearRecentConnections"
            23, 25, 26 -> "retryFetch"
            24 -> "dismissMessage"
            else -> "dismissSharedOnlyUpgradePrompt"
        } + "()V",
        0,
        kind,
    )

    override fun invoke(): Any? = when (kind) {
        // Kinds 0, 1 and 3 behave the same: the configured onRetry callback runs before reload.
        0 -> run {
            val receiver = receiver as RetryViewModel
            receiver.config.onRetry.invoke()
            receiver.reload()
            Unit
        }

        1 -> run {
            val receiver = receiver as RetryViewModel
            receiver.config.onRetry.invoke()
            receiver.reload()
            Unit
        }

        // Kind 2 hides the stop-failed notice by setting its flag to false.
        2 -> run {
            val receiver = receiver as ConnectionViewModel
            receiver.sessionStopFailedNotice.value = false
            Unit
        }

        3 -> run {
            val receiver = receiver as RetryViewModel
            receiver.config.onRetry.invoke()
            receiver.reload()
            Unit
        }

        4 -> run {
            // Kind 4 opens details only when the UI state holds an account with a non-null
            // accountId; otherwise nothing happens.
            val receiver = receiver as AccountViewModel
            ((receiver.uiState.value as AccountUiState).account)?.accountId?.let { codePath ->
                receiver.openDetails(codePath, DetailsSource.ACCOUNT_CARD)
            }
            Unit
        }

        5 -> run {
            // The three values come from one readAuthority snapshot, so they belong together.
            val snapshot = (receiver as GuestSessionManager).networkState.readAuthority()
            Triple(snapshot.authority, snapshot.label, snapshot.version)
        }

        6 -> (receiver as DeviceIdProvider).idStore.loadDeviceId()
        7 -> run {
            val receiver = receiver as GuestSessionManager
            // Only an expired guest session starts the rebuild timer, with zero delay; any other
            // status leaves it alone.
            if (receiver.guestSession.status.value == GuestSessionExpired) {
                receiver.rebuildTimer.start(0L)
            }
            Unit
        }

        8 -> run {
            (receiver as ConnectionViewModel).disconnect()
            Unit
        }

        9 -> run {
            // The job is cancelled and cleared first; finish(CANCELLED) is skipped when the state
            // already reads OperationFinished.
            val receiver = receiver as OperationController
            receiver.job?.cancel(null)
            receiver.job = null
            if (receiver.state.value != OperationFinished) receiver.finish(OperationResult.CANCELLED)
            Unit
        }

        10 -> run {
            val receiver = receiver as OperationController
            // A new run launches only from OperationIdle, so invoking this again while a job
            // exists does not start a second one.
            if (receiver.state.value == OperationIdle) {
                receiver.job = receiver.scope.launch(block = RunOperationCoroutine(receiver, null))
            }
            Unit
        }

        11 -> ValueSource.load(receiver as ValueSource)
        12 -> ValueSource.load(receiver as ValueSource)
        13 -> run {
            val receiver = receiver as View
            // The first call runs only on API 30 and above; on API 29 and above the second result
            // is returned, below 29 the branch yields null.
            val api = Build.VERSION.SDK_INT
            if (api >= 30) j1.g.a(receiver, 1)
            if (api >= 29) j1.f_2.a(receiver)?.let { session -> j1.d_2(session, receiver) } else null
        }

        14 -> run {
            val receiver = receiver as AndroidComposeView
            // Focus is cleared only when the view itself or a descendant holds it.
            if (receiver.isFocused || receiver.hasFocus()) receiver.clearFocus()
            Unit
        }

        15 -> (receiver as AndroidComposeView).u()
        16 -> run {
            val receiver = receiver as VpnProcessMonitor
            // For a package named "com.x" the searched process name is "com.x:vpn".
            val d = receiver.context.packageName + ":vpn"
            // A failing process lookup is treated like an unavailable list.
            val running = runCatching {
                receiver.activityManager?.runningAppProcesses
            }.getOrNull()
            // True when the list was read and is empty or lacks that process; a null list, a
            // thrown lookup or a found process all fall back to the negated service check.
            if (running != null && (running.isEmpty() || running.none { process -> process.processName == d })) {
                true
            } else {
                !receiver.isServiceRunning()
            }
        }

        // Kind 17 returns the service check directly, the opposite sense of the kind 16 fallback.
        17 -> (receiver as VpnProcessMonitor).isServiceRunning()
        18 -> run {
            val receiver = receiver as EmailSignInViewModel
            val state = receiver.mutableState
            // Resets to the email step, clearing code, attempts, messages and challenge id; the
            // email itself is kept by copy, and the pending request job is cancelled afterwards.
            state.value = state.value.copy(
                code = "",
                step = EmailSignInStep.ENTER_EMAIL,
                failedAttempts = 0,
                errorMessage = null,
                statusMessage = null,
                challengeId = null,
            )
            receiver.requestJob?.cancel(null)
            Unit
        }

        19 -> run {
            val receiver = receiver as EmailSignInViewModel
            // With resendCooldownSeconds at 5 nothing is sent; a request launches only at 0 or
            // below and only when normalizedEmail returns non-null.
            if (receiver.state.value.resendCooldownSeconds <= 0) {
                receiver.normalizedEmail(receiver.state.value.email)?.let { request ->
                    receiver.viewModelScope.launch(block = RequestCodeCoroutine(receiver, request, null))
                }
            }
            Unit
        }

        20 -> run {
            val receiver = receiver as ConnectionsViewModel
            // Kinds 20 and 21 hide the prompt, then publishState so the UI sees the change.
            receiver.sharedOnlyUpgradePromptVisible = false
            receiver.publishState()
            Unit
        }

        21 -> run {
            val receiver = receiver as ConnectionsViewModel
            receiver.sharedOnlyUpgradePromptVisible = false
            receiver.publishState()
            Unit
        }

        22 -> run {
            val receiver = receiver as ConnectionsViewModel
            val config = receiver.config
            val locktime = config.currentSelection.invoke()
            val scriptCode = config.currentAccountId.invoke() as String?
            if (scriptCode != null && receiver.canClearRecents(scriptCode, locktime)) {
                receiver.clearJob?.cancel(null)
                receiver.clearJob = receiver.viewModelScope.launch(block = ClearRecentConnectionsCoroutine(receiver, scriptCode, locktime, null))
            }
            Unit
        }

        23 -> run {
            val receiver = receiver as ConnectionsViewModel
            // Kinds 23, 25 and every unmatched kind force a fetch with true.
            receiver.fetch(true)
            Unit
        }

        24 -> run {
            val receiver = receiver as ConnectionsViewModel
            // Kind 24 clears only the message, copying the rest of the UI state unchanged.
            receiver.mutableUiState.value = receiver.mutableUiState.value.copy(message = null)
            Unit
        }

        25 -> run {
            val receiver = receiver as ConnectionsViewModel
            receiver.fetch(true)
            Unit
        }

        else -> run {
            val receiver = receiver as ConnectionsViewModel
            receiver.fetch(true)
            Unit
        }
    }
}
