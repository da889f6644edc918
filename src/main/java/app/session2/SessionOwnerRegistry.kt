/*
 * Records which account owns the stored recent-connection data, identified by a SHA-256 hex hash
 * of the environment and account identity. switchOwner runs a transaction on the previous owner's
 * hash when moving away from a different guest or signed-in account. For a logged-out owner it
 * then empties the snapshot under FileStateStore.LOCK; otherwise it runs OwnerStoreLambda for the
 * new hash. Only after that is activeOwner updated.
 */
package app.session2

import app.auth.AuthManager
import app.model.AccountSource
import app.model.Authenticated
import app.model.Guest
import app.model.LoggedOutState
import app.replay.TaskLambda
import app.storage.ConfigLambda
import app.storage.FileStateStore
import app.storage.RecentConnectionSnapshot
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import java.security.MessageDigest

class SessionOwnerRegistry(
    val storage: FileStateStore,
    val sessionRepo: AuthManager,
    val environment: String,
    val io: CoroutineDispatcher,
) {
    val mutex = Mutex()
    var activeOwner: AccountSource? = null
    var lastOwner: AccountSource? = null

    fun switchOwner(owner: AccountSource) {
        // Skips only when the owner matches and the stored hash still equals its hash; a changed
        // stored hash forces the switch to run again.
        if (activeOwner == owner && storage.state.value.ownerHash == computeOwnerHash(owner)) {
            return
        }
        val previous = activeOwner
        if (previous != null && previous != LoggedOutState && previous != owner) {
            val previousHash = storage.state.value.ownerHash
            if (previousHash != null) {
                storage.transact(TaskLambda(storage, previousHash, ConfigLambda(8), 22))
            }
        }
        val ownerHash = computeOwnerHash(owner)
        if (ownerHash == null) {
            synchronized(FileStateStore.LOCK) {
                storage.mutableState.value = RecentConnectionSnapshot(null, emptyList())
            }
        } else {
            if (ownerHash.isBlank()) {
                throw IllegalArgumentException("Recent connection owner is required.")
            }
            storage.transact(OwnerStoreLambda(storage, 12, ownerHash))
        }
        activeOwner = owner
    }

    fun currentOwnerHash(): String? = computeOwnerHash(
        sessionRepo.stateFlow.value
    )

    // Hex SHA-256 of the environment and account identity; null when logged out
    fun computeOwnerHash(account: AccountSource?): String? {
        val identity = when (account) {
            // authGeneration is part of the identity, so a new generation gives a new hash, and
            // NUL separators keep the fields apart. A null or any other account type throws.
            LoggedOutState -> return null
            is Guest -> "guest\u0000${account.deviceId}\u0000${account.authGeneration}"
            is Authenticated -> "user\u0000${account.userId}\u0000${account.authGeneration}"
            else -> throw NoWhenBranchMatchedException()
        }
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = "examplevpn\u0000$environment\u0000$identity".toByteArray(Charsets.UTF_8)
        return digest.digest(bytes).joinToString("") { "%02x".format(it) }
    }
}
