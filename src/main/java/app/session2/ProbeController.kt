package app.session2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds the lifetime plan state and refreshes it from the fetcher and the
 * repository.
 */
class ProbeController(
    private val scope: CoroutineScope,
    private val repository: LifetimeRepository,
    private val fetcher: BuildPaywallStateCoroutine,
    val statusSink: LinkClickHandler,
) {
    var active = false
    var job: Job? = null

    /**
     * Starts with no status, no plans and no processing.
     */
    private val state = MutableStateFlow(
        LifetimeState(null, LifetimePlansSnapshot(emptyList(), null), false, null, null)
    )
    /** Public read-only state mirror that external views observe. */
    val readonlyState: StateFlow<LifetimeState> = state.asStateFlow()

    /** Reloads the status, then the plan snapshot. */
    suspend fun reload() {
        // Each fetch handles its own failure, so a failed status fetch still lets the snapshot
        // refresh.
        fetchStatus()
        fetchSnapshot()
    }

    /** Writes the repository's plan snapshot into the state flow; a failed read leaves it unchanged. */
    suspend fun fetchSnapshot() {
        val snapshot = runCatching { repository.fetchLifetimePlan() }.getOrNull()
        if (snapshot != null) writeState { it.copy(plans = snapshot) }
    }

    /** Writes the fetched status into the state flow; a failed fetch leaves it unchanged. */
    suspend fun fetchStatus() {
        val status = runCatching { fetcher() }.getOrNull()
        if (status != null) writeState { it.copy(status = status) }
    }

    /**
     * Under contention transform can run more than once, so it must not have side effects.
     */
    private inline fun writeState(transform: (LifetimeState) -> LifetimeState) {
        var current = state.value
        while (true) {
            if (state.compareAndSet(current, transform(current))) break
            current = state.value
        }
    }

    /** Ends processing and publishes [event]. */
    fun dispatchEvent(event: LifetimeEvent) {
        writeState { it.copy(processing = false, eventSink = event) }
    }

    /** Starts work on the eligible plan unless there is none or work is already running. */
    fun refreshAll() {
        val plan = state.value.eligiblePlan()
        // The processing flag stays set until dispatchEvent clears it, which keeps a second task
        // from starting.
        if (plan == null || state.value.processing) return
        // Clears the previous event so it is not shown again for the new run.
        writeState { it.copy(processing = true, eventSink = null) }
        scope.launch {
            EligiblePlanTask(this@ProbeController, plan).run()
        }
    }

    companion object {
        /** Step delays: 1s, 1s, 1s, 2s, 3s, 8s, 8s, 5s = 29 s. */
        val RETRY_DELAYS_MS = listOf(1_000L, 1_000L, 1_000L, 2_000L, 3_000L, 8_000L, 8_000L, 5_000L)
    }
}
