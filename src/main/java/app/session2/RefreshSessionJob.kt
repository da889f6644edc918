/*
 * Runs a FlagSubmitSuspend block, built from the bootstrap store and forceRefresh, within the
 * store's settingsRef coroutine context.
 */
package app.session2

import app.storage.FlagSubmitSuspend
import kotlinx.coroutines.withContext

internal suspend fun RefreshSessionJob(
    sessionHolder: SessionHolder,
    forceRefresh: Boolean
) {
    withContext(sessionHolder.dependencies.bootstrapStore.settingsRef, FlagSubmitSuspend(sessionHolder.dependencies.bootstrapStore, forceRefresh, null))
}
