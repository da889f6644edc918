/*
 * Delegates to the quota cache's loadSafely and returns its Result, leaving the scope unused.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope

class RunWrappedCoroutine(val owner: QuotaCache) : suspend (CoroutineScope) -> Result<Any?> {
    override suspend fun invoke(scope: CoroutineScope): Result<Any?> = owner.loadSafely()
}
