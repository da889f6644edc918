/*
 * Suspends while source is collected with the collector that X6.p_2(5, target) returns; the scope
 * argument is not used.
 */
package app.session2

import app.data.Serializer
import kotlinx.coroutines.CoroutineScope

class PollLoop(
    private val source: Serializer,
    private val target: ScreenActions,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        source.collect(X6.p_2(5, target))
    }
}
