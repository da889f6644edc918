/*
 * Runs config once per connection entry; no entry counts as true, and a true result clears the
 * entry.
 */
package app.session2

import kotlinx.coroutines.cancelAndJoin

internal suspend fun ScopedConnectionHolder.expiryCheckCoroutine(): Boolean {
    val entry = connection ?: return true
    if (entry.started) {
        // A check for this entry is already running.
        return false
    }
    entry.job.cancelAndJoin()
    entry.started = true
    // An Exception becomes false, and started stays true, so later calls return false without
    // checking again.
    val value = try {
        config(entry.id)
    } catch (e: Exception) {
        false
    }
    if (value) {
        connection = null
    }
    return value
}
