package app.session2

import kotlinx.coroutines.flow.combine

/**
 * Combines the stage and event flows of the app preferences and hands
 * each update to the host.
 */
internal class StateObserver(private val host: AppContainer) {
    suspend fun observe() {
        val appPreferences = host.appPreferences
        // Nothing runs until both flows have emitted once; after that, any emission triggers a
        // full snapshot.
        combine(
            appPreferences.stageFlow,
            appPreferences.eventFlow
        ) { stage, _ -> stage }
            .collect { host.processStateSnapshot() }
    }
}
