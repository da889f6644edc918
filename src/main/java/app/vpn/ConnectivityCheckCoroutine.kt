/*
 * Runs block in a child scope and returns true whenever it completes, discarding its Boolean;
 * exceptions from block propagate.
 */
package app.vpn

import kotlinx.coroutines.coroutineScope

suspend fun connectivityCheckCoroutine(block: suspend () -> Boolean): Boolean {
    return coroutineScope {
        block()
        true
    }
}
