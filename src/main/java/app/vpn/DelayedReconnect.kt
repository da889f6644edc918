/*
 * Waits one second, then asks the recovery manager to connect using the configured delay.
 */
package app.vpn

import kotlinx.coroutines.delay

internal class DelayedReconnect(private val reconnector: RecoveryManager, private val delayMillis: Long) {
    suspend fun run() {
        delay(1_000L)
        reconnector.launchConnect(delayMillis)
    }
}
