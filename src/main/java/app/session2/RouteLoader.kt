/*
 * Loads the profile, passes it through the task queue, syncs the subscription, awaits traffic and
 * sends it with retry, calling onLoaded after each of these five steps. The state flow is updated
 * once, and only if no step throws.
 */
package app.session2

import app.main.RetryingSender

class RouteLoader(private val owner: AccountOwner) {
    suspend operator fun invoke(onLoaded: () -> Unit) {
        val deps = owner.dependencies
        val profile = deps.profileRepository.loadProfile()
        onLoaded()
        val resolvedProfile = deps.taskQueue.enqueueProfile(profile)
        onLoaded()
        deps.subscriptionRepository.syncSubscription(resolvedProfile)
        onLoaded()
        val traffic = deps.taskQueue.awaitTraffic()
        onLoaded()
        RetryingSender.sendWithRetry(deps.reconnectPolicy, traffic)
        onLoaded()
        owner.stateFlow.value = owner.stateFlow.value.copy(
            profile = resolvedProfile,
            trafficSyncState = traffic,
        )
    }
}
