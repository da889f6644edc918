package app.session2

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Suspends for as long as the flow keeps emitting. Cancelling the calling coroutine ends
 * collection.
 */
class ConnectionStateCollector(
    private val owner: PullRefreshViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The collector gets the value current at subscription time through a shared reference.
        val previous = Ref.ObjectRef<ConnectivityState>()
        previous.element = owner.networkState.value
        owner.networkState.collect(ConnectivityCollector(previous, owner))
    }
}
