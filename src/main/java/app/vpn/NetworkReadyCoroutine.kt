/*
 * Awaits the deferred from ref, returning false when ref yields null.
 */
package app.vpn

import kotlinx.coroutines.Deferred

internal suspend fun networkReady(ref: () -> Deferred<Boolean>?): Boolean {
    val pending = ref() ?: return false
    return pending.await()
}
