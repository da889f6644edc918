/*
 * Pairs each ConnectionStage after the first with one time, and zip stops at the shorter list.
 */
package app.session2

import app.model.ConnectionStage
import kotlinx.coroutines.delay
import kotlin.math.max

// Advances the shown connection stage at the given elapsed times
internal class TimedEmitJob(
    private val viewModel: HomeViewModel,
    private val stageTimes: List<Long>,
) {
    suspend fun run() {
        var elapsed = 0L
        for ((stage, at) in ConnectionStage.entries.drop(1).zip(stageTimes)) {
            // Times count from the start of run. A time at or below the elapsed total emits at
            // once, so [500, 300] sets both stages at 500ms.
            if (at > elapsed) {
                delay(at - elapsed)
            }
            elapsed = max(elapsed, at)
            viewModel.connectionStage = stage
            viewModel.refreshState()
        }
    }
}
