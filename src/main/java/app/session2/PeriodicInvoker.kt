/*
 * Runs the action once a second, the first time after a one-second wait, until the coroutine is
 * cancelled.
 */
package app.session2

import kotlinx.coroutines.delay

internal class PeriodicInvoker(private val action: () -> Unit) {
    suspend fun run() {
        while (true) {
            delay(1000)
            action()
        }
    }
}
