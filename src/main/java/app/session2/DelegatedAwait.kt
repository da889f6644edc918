/*
 * Suspends until the wrapped source's syncStatus call returns, then passes its result back
 * unchanged.
 */
package app.session2

internal suspend fun DelegatedAwait(source: BackoffRetry): Any? {
    return source.source.syncStatus()
}
