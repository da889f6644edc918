/*
 * Runs one profile through the source and then the sink, suspending on each, and returns what the
 * source produced.
 */
package app.session2

import app.model.ProfileInfo
import kotlinx.coroutines.CoroutineScope

class PipelineJob(
    private val source: suspend () -> ProfileInfo,
    private val sink: suspend (ProfileInfo) -> Unit,
) {

    suspend fun run(scope: CoroutineScope): ProfileInfo {
        val profile = source()
        sink(profile)
        return profile
    }
}
