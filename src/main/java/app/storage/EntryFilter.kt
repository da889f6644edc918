/*
 * Function object whose kind picks its behavior. Kind 0 removes entries that match the entry from
 * a list. Kind 1 puts the entry first, removes earlier matches and keeps at most five entries. Any
 * other kind returns a Boolean telling whether a GroupedServer matches the entry.
 */
package app.storage

import app.model.GroupedServer
import app.model.RouteHelper

class EntryFilter(
    private val entry: RecentConnectionEntry,
    private val kind: Int,
) : (Any) -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(current: Any): Any = when (kind) {
        0 -> (current as List<RecentConnectionEntry>).filterNot { it.matchesHistory(entry) }
        // Example: [A,B,C,D,E] where C matches gives [entry,A,B,D,E]; with no match E is dropped.
        1 ->
            (
                listOf(entry) + (current as List<RecentConnectionEntry>).filterNot { it.matchesHistory(entry) }
            ).take(5)
        else -> {
            val server = current as GroupedServer
            // Shared entries match unlocked free shared routes in the same country,
            // case-insensitively, preferring the display country. Dedicated entries match by id on
            // other routes.
            if (entry.isShared) {
                RouteHelper.isFreeSharedRoute(server) &&
                    !server.locked &&
                    (server.display?.location?.countryCode ?: server.country)
                        .equals(entry.countryCode, ignoreCase = true)
            } else {
                !RouteHelper.isFreeSharedRoute(server) && server.id == entry.serverId
            }
        }
    }
}
