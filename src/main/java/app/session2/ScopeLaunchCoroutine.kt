/*
 * Runs load on the IO dispatcher and completes the owner's job with the result; false means it was
 * already completed.
 */
package app.session2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ScopeLaunchCoroutine(
    private val owner: ScopedConnectionHolder,
) {
    suspend fun run(): Boolean {
        val job = owner.job
        return job.complete(withContext(Dispatchers.IO) { owner.load() })
    }
}
