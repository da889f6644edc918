/*
 * Calls currentNodeId on the target's source config and returns nothing.
 */
package app.session2

class ProbeRunCoroutine(
    private val target: BackoffRetry,
) : suspend () -> Unit {
    override suspend fun invoke() {
        target.source.config.currentNodeId()
    }
}
