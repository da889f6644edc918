/*
 * Exposes the repository's notifications along with selection, refresh and network-notice state,
 * and ties every async result to a snapshot of readAuthority() so work begun under one authority
 * cannot change state after it switches. refresh() runs a single read job that fails at once when
 * the network is not ONLINE; presentFailure turns the error into a code and shows a throttled
 * notice. Codes N1, N2 and N3 mark a pending read, which is retried when the network returns to
 * ONLINE or, for N3, by a 30-second poll. The init block resets everything when the authority
 * changes, and writes report failures without retry.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.common.NetworkErrorDiagnostics
import com.elteto.core.data.NotificationCenterRepository
import com.elteto.core.model.AppNotification
import com.elteto.core.model.SessionState
import com.elteto.core.network.DeviceNetworkUnavailableException
import com.elteto.feature.bootstrap.BootstrapNetworkClassifier
import com.elteto.feature.bootstrap.BootstrapNetworkState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * With the defaults the network is always ONLINE, errors become "A1" because there is no
 * classifier, and authority changes are never observed because sessionState is null.
 */
internal class NotificationCenterViewModel(
    private val repository: NotificationCenterRepository,
    private val networkState: StateFlow<BootstrapNetworkState> = MutableStateFlow(BootstrapNetworkState.ONLINE),
    private val failureClassifier: BootstrapNetworkClassifier? = null,
    private val readAuthority: () -> Any = { Unit },
    private val language: () -> AppLanguage = { AppLanguage.SYSTEM },
    sessionState: StateFlow<SessionState>? = null
) : ViewModel() {
    val notifications: StateFlow<List<AppNotification>> = repository.notifications

    private val mutableSelectedNotification = MutableStateFlow<AppNotification?>(null)
    val selectedNotification: StateFlow<AppNotification?> = mutableSelectedNotification.asStateFlow()

    private val mutableRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = mutableRefreshing.asStateFlow()
    private val mutableNetworkNotice = MutableStateFlow<NetworkFailureNotice?>(null)
    val networkNotice: StateFlow<NetworkFailureNotice?> = mutableNetworkNotice.asStateFlow()
    // Last time (ms) each failure code was shown, used to throttle repeated notices.
    private val shownAt = linkedMapOf<String, Long>()
    fun dismissNetworkNotice() { mutableNetworkNotice.value = null }
    private var readJob: Job? = null
    private var serviceJob: Job? = null
    // pendingAuthority records which authority a pending read failed under, so a retry never runs
    // for a different one.
    private var pendingAuthority: Any? = null
    private var pendingCode: String? = null
    // networkRevision grows by one on each network state change, so refresh() can tell whether the
    // state moved while it was running.
    private var pendingRead = false; private var networkRevision = 0L

    init {
        refresh()
        if (sessionState != null) viewModelScope.launch {
            // The snapshot is taken before collecting, so the StateFlow's replayed first value
            // only triggers a reset if the authority already differs.
            var observed = readAuthority()
            sessionState.collect {
                val next = readAuthority()
                if (next != observed) {
                    observed = next
                    readJob?.cancel()
                    serviceJob?.cancel()
                    pendingRead = false
                    pendingCode = null
                    pendingAuthority = null
                    mutableSelectedNotification.value = null
                    mutableNetworkNotice.value = null
                    shownAt.clear()
                    // The repository is synced to the new authority before the fresh read starts.
                    repository.syncSessionAuthority()
                    refresh()
                }
            }
        }
        viewModelScope.launch {
            var previous = networkState.value
            networkState.collect { next ->
                if (next != previous) networkRevision++
                if (next == BootstrapNetworkState.ONLINE && next != previous) {
                    // Only network-derived notices are cleared on reconnect; any other code stays
                    // until dismissed.
                    if (mutableNetworkNotice.value?.code in setOf("N1", "N2", "V2")) {
                        mutableNetworkNotice.value = null
                    }
                    // A pending read left by a different authority is dropped rather than retried.
                    if (pendingRead && pendingAuthority == readAuthority()) refresh() else pendingRead = false
                }
                previous = next
            }
        }
    }
    private suspend fun presentFailure(
        error: Throwable,
        retryable: Boolean,
        session: Any? = readAuthority()
    ): String {
        if (error is CancellationException) throw error
        // The device network state takes precedence over the classifier, so offline and limited
        // failures never reach it.
        val diagnosedCode = when (networkState.value) {
            BootstrapNetworkState.OFFLINE -> "N1"
            BootstrapNetworkState.LIMITED -> "N2"
            else -> failureClassifier?.classify(error)?.name ?: "A1"
        }
        currentCoroutineContext().ensureActive()
        // "S1" is returned to the caller but never shown, and a result for a stale authority is
        // dropped.
        val same = session == readAuthority() && diagnosedCode != "S1"
        if (same) {
            val now = System.nanoTime() / 1_000_000L
            val previous = shownAt[diagnosedCode]
            val replaceByPriority = mutableNetworkNotice.value?.code == diagnosedCode
            // Example: N2 shown at 1000 ms is suppressed at 5000 ms but shown again at 11000 ms,
            // or at once if an N2 notice is still on screen.
            if (replaceByPriority || previous == null || now - previous >= 10_000) {
                shownAt[diagnosedCode] = now
                if (diagnosedCode == "N1" || diagnosedCode == "N2") {
                    NetworkErrorDiagnostics.shown(diagnosedCode, "pull_refresh")
                }
                mutableNetworkNotice.value = networkFailureNotice(
                    diagnosedCode,
                    language(),
                    retryable
                ).copy(showRetry = retryable)

            }
        }
        return diagnosedCode
    }

    fun refresh() {
        // The authority and network revision are captured at call time, and each check below
        // compares against them.
        readJob?.cancel(); val session = readAuthority(); val revision = networkRevision
        readJob = viewModelScope.launch {
            mutableRefreshing.value = true
            try {
                val state = networkState.value
                if (state != BootstrapNetworkState.ONLINE) {
                    // Throwing here sends offline and limited cases through the same catch, which
                    // yields N1 or N2.
                    throw DeviceNetworkUnavailableException(
                        deviceNetworkState(state)
                    )
                }
                repository.refresh()
                currentCoroutineContext().ensureActive()
                // A success that finishes under a different authority leaves all state untouched.
                if (session != readAuthority()) return@launch
                pendingRead = false; pendingCode = null; mutableNetworkNotice.value = null
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (session != readAuthority()) return@launch
                val diagnosedCode = presentFailure(error, true, session)
                currentCoroutineContext().ensureActive()
                if (session != readAuthority()) return@launch
                // Only N1, N2 and N3 are retryable; every other code clears pendingRead.
                pendingCode = diagnosedCode; pendingRead = diagnosedCode in setOf("N1", "N2", "N3")
                pendingAuthority = session
                // The network changed while this refresh was running, so retry right away.
                if (pendingRead && networkState.value == BootstrapNetworkState.ONLINE &&
                    networkRevision != revision) {
                    refresh(); return@launch
                }
                // Poll the service every 30 seconds until it is reachable again.
                if (diagnosedCode == "N3" && (serviceJob?.isActive != true)) serviceJob = viewModelScope.launch {
                    // The guard runs before the first delay so that a read which has already
                    // recovered stops the poller.
                    if (!pendingRead || pendingCode != "N3") return@launch; delay(30_000L)
                    while (session == readAuthority()) {
                        // A successful refresh clears pendingRead, which ends the loop at the next
                        // check.
                        if (failureClassifier?.serviceReachable() == true) refresh()
                        if (!pendingRead || pendingCode != "N3") return@launch; delay(30_000L)
                    }
                    // The loop ends here only after an authority change, so that authority's
                    // pending read is dropped.
                    pendingRead = false
                }
            } finally {
                mutableRefreshing.value = false
            }
        }
    }
    // The action runs only if the authority is unchanged at launch, and failures show a notice
    // with no retry button and are never marked pending.
    private fun write(action: suspend () -> Unit) {
        val session = readAuthority()
        viewModelScope.launch { try { if (session == readAuthority()) action() } catch (e: CancellationException) { throw e } catch (e: Exception) { if (session == readAuthority()) presentFailure(e, false, session) } }
    }

    fun open(id: String) = write {
        // The authority is read again inside the action, so a detail loaded after a switch is
        // discarded.
        val session = readAuthority(); repository.markRead(id)
        val loaded = repository.fetchDetail(id)
        if (session == readAuthority()) mutableSelectedNotification.value = loaded
    }

    fun dismissDetail() { mutableSelectedNotification.value = null }
    fun markRead(id: String) = write { repository.markRead(id) }
    fun markAllRead() = write { repository.markAllRead() }
    // If the hidden notification is the one open in detail, the detail view is closed.
    fun hide(id: String) = write { repository.hide(id); if (mutableSelectedNotification.value?.id == id) mutableSelectedNotification.value = null }
}
