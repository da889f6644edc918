/*
 * Under the registry mutex, writes the loaded entry through a file-locked task only when the owner
 * is the active account, differs from lastOwner, and its hash matches expectedOwner.
 */
package app.session2

import kotlinx.coroutines.sync.withLock

private suspend fun SessionOwnerRegistry.applyLoadedEntry(
    owner: AccountSource,
    expectedOwner: String,
    entry: RecentConnectionEntry,
) {
    scope.withLock {
        val currentOwner = sessionRepo.activeAccount.value
        if (owner == currentOwner && owner != lastOwner && currentOwnerHash() == expectedOwner) {
            storage.withFileLock(
                TaskLambda(
                    storage,
                    expectedOwner,
                    EntryFilter(entry, 0),
                    22,
                )
            )
        }
    }
}
