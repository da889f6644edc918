/*
 * Keeps the five most recent RecentApiRequest entries in a deque guarded by lock, evicting the
 * oldest on overflow. It also notifies an optional listener of each added entry.
 */
package app.network.dto

import app.update.reportError

object RecentLog {
    val lock = Any()
    val entries = ArrayDeque<app.network.dto.RecentApiRequest>(0)

    @Volatile
    var listener: ((app.network.dto.RecentApiRequest) -> Unit)? = null

    // Returns the rid of the newest entry whose route equals the key.
    fun findValueByKey(key: String): String? = synchronized(lock) {
        // The iterator starts at the end and walks backward so the newest match wins.
        val iterator = entries.listIterator(entries.size)
        var match: app.network.dto.RecentApiRequest? = null
        while (iterator.hasPrevious()) {
            val item = iterator.previous()
            if (item.route == key) {
                match = item
                break
            }
        }
        match?.rid
    }

    fun addEntry(entry: app.network.dto.RecentApiRequest) {
        synchronized(lock) {
            if (entries.size == 5) {
                entries.removeFirst()
            }
            entries.addLast(entry)
        }
        // The listener runs outside the lock. Any throwable it raises is passed to reportError and
        // not rethrown.
        try {
            listener?.invoke(entry)
        } catch (th: Throwable) {
            reportError(th)
        }
    }

    fun snapshot(): List<app.network.dto.RecentApiRequest> = synchronized(lock) {
        entries.toList()
    }
}
