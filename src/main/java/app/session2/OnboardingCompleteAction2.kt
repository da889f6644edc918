/*
 * Defines two click actions that launch background jobs. One marks onboarding done in the
 * bootstrap prefs and then persists completion; the other starts a job only from the Idle state.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OnboardingCompleteAction2(
    private val container: AppContainer,
    private val scope: CoroutineScope,
    private val state: ComposeState<Any?>,
    private val loadingState: ComposeState<Any?>,
    private val errorState: ComposeState<Any?>
) : () -> Unit {
    override fun invoke() {
        val prefs = container.appPreferences.bootstrapPrefs
        // apply updates the in-memory prefs at once and writes to disk asynchronously. Both flags
        // are set before the persistence job is launched.
        prefs.edit().putBoolean("onboarding_completed", true).apply()
        prefs.edit().putBoolean("pending_onboarding_paywall", true).apply()
        scope.launch { PersistOnboardingCompletion(container, state, loadingState, errorState).run() }
    }
}

/**
 * Any state other than UiState.Idle makes invoke do nothing.
 */
class StartFromIdleAction(
    private val state: ComposeState<Any?>,
    private val scope: CoroutineScope,
    private val container: AppContainer,
    private val loadingState: ComposeState<Any?>,
    private val errorState: ComposeState<Any?>
) : () -> Unit {
    override fun invoke() {
        // only start when nothing is in progress
        if (state.value == UiState.Idle) {
            scope.launch { StartFromIdleJob(container, loadingState, errorState, state).run() }
        }
    }
}
