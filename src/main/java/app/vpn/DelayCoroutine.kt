/*
 * Suspends the caller for time milliseconds through kotlinx delay, so cancellation ends the wait
 * early.
 */
package app.vpn

import kotlinx.coroutines.delay

suspend fun delayCoroutine(time: Long) {
    delay(time)
}
