/*
 * Runs as a coroutine block: with the controller's app context as receiver, it adds 86_400_000 ms
 * to nowMillis() and submits the save on the preferences store's own dispatcher through runOn.
 */
package app.session2

import app.main.runOn
import app.storage.TimestampSubmitSuspend
import kotlinx.coroutines.CoroutineScope

/** Persists a timestamp one day from now. */
internal class ExtendDeadlineJob(
    private val session: TunnelController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        with(session.appContext) {
            runOn(appPreferencesStore.dispatcher, TimestampSubmitSuspend(appPreferencesStore, nowMillis() + 86_400_000L))
        }
    }
}
