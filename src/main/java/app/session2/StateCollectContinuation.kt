package app.session2

import kotlinx.coroutines.CoroutineScope

/**
 * Collects subscription store changes into a StateCollectAction, and returns only if that flow
 * completes.
 */
internal suspend fun CoroutineScope.StateCollectContinuation(
    repository: AppContainer
) {
    repository.subscriptionStore.changes.collect(
        StateCollectAction(repository, 4)
    )
}
