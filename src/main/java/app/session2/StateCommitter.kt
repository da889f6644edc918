/*
 * Under the scope lock, the owner is updated only when the account is current and differs from the
 * last owner.
 */
package app.session2

import kotlinx.coroutines.sync.withLock

private suspend fun SessionOwnerRegistry.commitState(accountId: AccountSource) {
    scope.withLock {
        if (sessionRepo.currentId.value == accountId && accountId != lastOwner) {
            updateOwner(accountId)
        }
    }
}
