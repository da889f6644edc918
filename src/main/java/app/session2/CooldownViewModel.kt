/*
 * Holds the invite code screen state and counts a cooldown down once per second into that state,
 * resuming from a stored deadline when the view model is created.
 */
package app.session2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.RouteHelper
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CooldownViewModel(
    private val savedState: LadderEventReference,
    rawCode: String,
    private val cooldown: TimestampHolder,
    private val nowMillis: () -> Long,
) : ViewModel() {
    private val launchContext: CoroutineContext = EmptyCoroutineContext

    /**
     * A null result from the helper becomes an empty code.
     */
    internal val mutableState = MutableStateFlow(
        InviteCodeState(
            code = RouteHelper.uppercaseTrimmedOrNull(rawCode).orEmpty(),
        ),
    )
    val state: StateFlow<InviteCodeState> = mutableState.asStateFlow()

    private var timerJob: Job? = null

    init {
        // Round the remaining cooldown up to whole seconds.
        val remaining = ((cooldown.timestamp - nowMillis() + 999L) / 1000L).coerceAtLeast(0)
        if (remaining > 0) {
            startCooldown(remaining.toInt())
        }
    }

    fun startCooldown(seconds: Int) {
        // Cancelling first keeps a single timer writing to the state when this is called again
        // mid-countdown.
        timerJob?.cancel()
        mutableState.value = mutableState.value.copy(cooldownSecondsRemaining = seconds)
        // The job runs in viewModelScope, so it stops when the view model is cleared.
        timerJob = viewModelScope.launch(launchContext) {
            var remaining = seconds
            while (remaining > 0) {
                delay(1000L)
                remaining -= 1
                mutableState.value = mutableState.value.copy(cooldownSecondsRemaining = remaining.coerceAtLeast(0))
            }
        }
    }
}
