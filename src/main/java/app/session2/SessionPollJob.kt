/*
 * Suspends while collecting appContainer.retryCount, handing each value to a RetryCountCollector
 * built with this scope and the three states.
 */
package app.session2

import androidx.compose.runtime.MutableState
import collectors.RetryCountCollector
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.SessionPollJob(
    appContainer: AppContainer,
    valueName: MutableState<Boolean>,
    counterState: MutableState<Int>,
    timestampState: MutableState<Long>
) {
    appContainer.retryCount.collect(RetryCountCollector(appContainer, this, valueName, counterState, timestampState))
}
