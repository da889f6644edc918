/*
 * Polls every 30 seconds while stats refresh is on and the language is "N3"; an authority change
 * switches refresh off and stops, otherwise a due probe check triggers a refresh.
 */
package app.session2

import kotlinx.coroutines.delay

private class PollJob(val owner: PullRefreshViewModel, val expected: Any?) {
    suspend operator fun invoke() {
        while (owner.statsRefresh && owner.language == "N3") {
            delay(30_000)
            if (expected != owner.readAuthority()) { owner.statsRefresh = false; return }
            owner.primaryProbeCheck?.let { if (it.checkAfterDelay()) owner.refresh() }
        }
    }
}
