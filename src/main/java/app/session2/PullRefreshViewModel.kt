/*
 * Loads a snapshot of the sync manager's itemsView into state: at construction, whenever the
 * network state becomes Back, on refresh calls, and through loadWithCallback. Each refresh cancels
 * the previous refresh job and captures the authority value and a sync counter. Its result is
 * published only if both still match after the wait; otherwise the refresh restarts itself from
 * its finally block. Failures in loadWithCallback go through reportFailure, which maps them to
 * short codes and throttles the notices published through error per code.
 */
package app.session2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.bootstrap.BootstrapResolver
import app.billing.SyncManager
import app.main.NetworkNoticeFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import net.alletec.NetworkErrorReporter

class PullRefreshViewModel(private val repository: SyncManager, private val networkState: StateFlow<ConnectionState>, private val errorMapper: BootstrapResolver?, private val readAuthority: () -> Any?, private val language: () -> AppContext, delayedSource: StateFlow<*>?) : ViewModel() {
    private val repositoryFlow: StateFlow<*> = repository.itemsView
    private val mutableState: MutableStateFlow<Any?> = MutableStateFlow(null)
    val state: StateFlow<Any?> = mutableState.asStateFlow()

    private val mutableRefreshing: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = mutableRefreshing.asStateFlow()

    private val mutableError: MutableStateFlow<NetworkFailureNotice?> = MutableStateFlow(null)
    val error: StateFlow<NetworkFailureNotice?> = mutableError.asStateFlow()

    /**
     * Holds only the latest refresh launch so the next refresh can cancel it.
     */
    private var refreshJob: Job? = null
    private var loadJob: Job? = null
    /**
     * Set when a refresh discarded its result; the finally block clears it and starts another
     * refresh.
     */
    private var pending: Boolean = false
    /**
     * Counter bumped by one per published refresh; a refresh publishes only if the counter still
     * equals the value it captured at launch.
     */
    private var lastSyncTime: Long = 0
    private var lastSource: String? = null
    private var pendingState: Any? = null
    /**
     * Monotonic millisecond time each failure code last produced a notice.
     */
    private val lastSentAt = mutableMapOf<String, Long>()
    init {
        refresh()
        if (delayedSource != null) {
            viewModelScope.launch {
                // Each emission only calls readAuthority; its value is discarded.
                delayedSource.collect {
                    readAuthority()
                }
            }
        }
        viewModelScope.launch {
            networkState.collect { state ->
                if (state == ConnectionState.Back) {
                    refresh()
                }
            }
        }
    }
    /**
     * The authority and counter are captured before launching, so the checks after the wait
     * compare against values from the moment refresh was called.
     */
    fun refresh() {
        refreshJob?.cancel()
        val currentSource = readAuthority()
        val capturedSyncTime = lastSyncTime
        refreshJob = viewModelScope.launch {
            try {
                mutableRefreshing.value = true
                mutableError.value = null
                lastSource = currentSource?.toString()
                pendingState = capturedSyncTime
                val result = repositoryFlow.first()
                // Stops here if a newer refresh cancelled this one during the wait, so the stale
                // result is never written.
                currentCoroutineContext().ensureActive()
                if (currentSource == readAuthority()) {
                    // Example: counter captured as 3 and still 3 after the wait, so the result is
                    // published and the counter becomes 4.
                    if (capturedSyncTime == lastSyncTime) {
                        mutableState.value = result
                        lastSyncTime = capturedSyncTime + 1
                        mutableError.value = null
                    } else {
                        pending = true
                        lastSource = readAuthority()?.toString()
                        pendingState = lastSyncTime
                    }
                } else {
                    pending = true
                }
            } finally {
                // If the authority changed, refreshing stays true; pending is already set, so the
                // follow-up refresh takes over the flag.
                if (currentSource == readAuthority()) {
                    mutableRefreshing.value = false
                }
                if (pending) {
                    pending = false
                    refresh()
                }
            }
        }
    }
    /**
     * Publishes one snapshot and passes null to callback on success or a failure code on error; if
     * the authority changed meanwhile, both the state write and the callback are skipped.
     */
    fun loadWithCallback(callback: (String?) -> Unit) {
        val source = readAuthority()
        viewModelScope.launch {
            try {
                val result = repositoryFlow.first()
                currentCoroutineContext().ensureActive()
                if (source != readAuthority()) {
                    return@launch
                }
                mutableState.value = result
                callback(null)
            } catch (e: Exception) {
                val code = reportFailure(e, false, source)
                if (source != readAuthority()) {
                    return@launch
                }
                callback(code)
            }
        }
    }
    private suspend fun reportFailure(exception: Exception, retrying: Boolean, source: Any?): String {
        // Rethrown so cancellation is not turned into an error code.
        if (exception is CancellationException) {
            throw exception
        }
        // Available maps to N1 and Losing to N2; other states use the resolver's failure name, or
        // A1 when there is no resolver or it returns null.
        val code = when (networkState.value) {
            ConnectionState.Available -> "N1"
            ConnectionState.Losing -> "N2"
            else -> errorMapper?.resolveFailure(exception)?.name ?: "A1"
        }
        currentCoroutineContext().ensureActive()
        if (source != readAuthority()) return code
        // S1 is returned without showing any notice.
        if (code == "S1") return code
        // nanoTime is monotonic, so changes to the wall clock cannot shorten or extend the
        // throttle window.
        val nowMs = System.nanoTime() / 1_000_000L
        val lastTs = lastSentAt[code]
        val presented = mutableError.value
        // Re-show a notice for the same code, or for a new code at most every 10 seconds.
        val shouldPresent = presented?.code == code ||
            lastTs == null ||
            nowMs - lastTs >= 10_000L
        // Example: N2 last shown at 5000 ms, now 12000 ms, and a different code on screen: 7000 is
        // under 10000, so nothing is shown.
        if (shouldPresent) {
            lastSentAt[code] = nowMs
            // Only the network codes are also sent to NetworkErrorReporter.
            if (code == "N1" || code == "N2") {
                NetworkErrorReporter.reportErrorShown(code, "pull_refresh")
            }
            mutableError.value = NetworkNoticeFactory.createNotice(code, language(), retrying)
                .copyWithRetry(retrying)
        }
        return code
    }
}
