/*
 * Runs the snapshot loader in a coroutine and returns its result unchanged.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope

class InvokeAsyncCoroutine(val action: SnapshotLoader) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = action.invoke()
}
