/*
 * Waits four seconds, then runs the action once; cancelling during the wait skips it.
 */
package app.session2

import kotlinx.coroutines.delay

internal class DelayedAction(private val action: () -> Unit) {
    suspend fun run() {
        delay(4000L)
        action()
    }
}
