/*
 * Records the server of a newly active session as a recent-connection entry while holding the
 * owner's mutex, so overlapping runs cannot interleave. It goes on only when the payload is still
 * the current session state and differs from the last recorded owner. It then writes an entry
 * keyed by the owner's hash through the storage file lock.
 */
package app.session2

import app.model.AccountSource
import app.model.GroupedServer
import app.session2.TextUtils2
import app.storage.EntryFilter
import app.storage.RecentConnectionEntry
import app.replay.TaskLambda
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

class ErrorMessagePoster(
    private val owner: SessionOwnerRegistry,
    private val payload: AccountSource,
    private val spec: GroupedServer,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.mutex.withLock {
            if (owner.sessionRepo.stateHolder.sessionState.value == payload && payload != owner.lastOwner) {
                // A null hash leaves everything untouched, including the recorded owner.
                owner.computeOwnerHash(payload)?.let { ownerHash ->
                    owner.updateOwner(payload)
                    // The display location's code wins over the raw country, so "de" becomes "DE";
                    // a blank result stores nothing.
                    val normalizedCountry = (spec.display?.location?.countryCode ?: spec.country).uppercase(Locale.ROOT)
                    if (normalizedCountry.isBlank()) return@withLock
                    // Free shared routes keep only the country, with no server id or city.
                    val entry = if (TextUtils2.isFreeSharedRoute(spec)) {
                        RecentConnectionEntry(null, null, normalizedCountry)
                    } else {
                        RecentConnectionEntry(
                            serverId = spec.id,
                            cityName = spec.display?.naming?.cityName ?: spec.display?.naming?.countryName ?: spec.city,
                            country = normalizedCountry,
                        )
                    }
                    // The active session may have changed while the entry was being built.
                    if (owner.sessionRepo.stateHolder.sessionState.value != payload) return@withLock
                    owner.storage.withFileLock(TaskLambda(owner.storage, ownerHash, EntryFilter(entry, 1), 22))
                }
            }
        }
    }
}
