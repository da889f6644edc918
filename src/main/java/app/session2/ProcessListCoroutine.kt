/*
 * Passes the list to U6.E_2.w inside a coroutine and returns true once that call completes.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope

class ProcessListCoroutine(val items: List<*>) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        U6.E_2.w(items)
        return true
    }
}
