/*
 * Fetches the current traffic state, then records a growth paywall presentation on the
 * notification store only if the session is unchanged. The check runs after the suspending fetch.
 * If the id or email changed while the fetch was in flight, no presentation is set.
 */
package app.session2

import app.main.describeSessionState
import app.main.readLongValue
import kotlinx.coroutines.CoroutineScope

/** Sets the growth paywall presentation if the session still matches the expected id and email. */
class SessionSyncCollector(
    private val viewModel: AppContainer,
    private val expectedId: Long,
    private val email: String,
    private val context: TrafficStatus,
    private val sessionState: ComposeState,
    private val emailState: ComposeState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val version = viewModel.sessionManager.fetchTrafficState()
        val currentId = readLongValue(sessionState)
        // All three conditions must hold: the id is unchanged, the described profile state equals
        // the captured email, and an email is still set.
        if (expectedId == currentId &&
            email == describeSessionState(viewModel.profileSync.stateHolder.stateFlow.value) &&
            emailState.value != null
        ) {
            val popover = viewModel.notificationStore
            // Each presentation gets a fresh key from idempotencyKeyProvider and replaces any
            // earlier activePresentation.
            popover.activePresentation = ActiveGrowthPaywallPresentation(
                context = context,
                version = version.cachedTrafficStateVersion,
                presentationId = popover.idempotencyKeyProvider()
            )
        }
    }
}
