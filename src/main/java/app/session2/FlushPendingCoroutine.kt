/*
 * Suspends while the owner's source logger flushes its output.
 */
package app.session2

class FlushPendingCoroutine(val owner: BackoffRetry) : suspend () -> Unit {
    override suspend fun invoke() {
        owner.source.logger.flush()
    }
}
