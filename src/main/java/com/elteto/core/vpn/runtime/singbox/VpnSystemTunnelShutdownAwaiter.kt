/*
 * Requests a VPN runtime stop and polls the system VPN state until it goes inactive, retrying the
 * stop once and throwing if neither attempt confirms shutdown within its timeout.
 */
package com.elteto.core.vpn.runtime.singbox

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

class VpnSystemTunnelShutdownAwaiter(
    private val isSystemVpnActive: () -> Boolean,
    private val waitForNextPoll: suspend (Long) -> Unit = { delay(it) },
    private val awaitRuntimeStopped: suspend () -> Boolean = { true },
) {
    suspend fun awaitInactive(
        maxPolls: Int = DEFAULT_MAX_POLLS,
        pollIntervalMillis: Long = DEFAULT_POLL_INTERVAL_MILLIS,
    ): Boolean {
        require(maxPolls > 0)
        require(pollIntervalMillis >= 0)

        repeat(maxPolls) {
            if (!isSystemVpnActive()) return true
            waitForNextPoll(pollIntervalMillis)
        }

        // One last check after the final wait, so the defaults allow 300 waits of 50 ms, about 15
        // s.
        return !isSystemVpnActive()
    }

    suspend fun stopAndAwaitInactive(
        requestStop: () -> Unit,
        onStopped: () -> Unit,
    ) {
        repeat(2) {
            requestStop()
            // At the default 50 ms interval, 100 polls roughly fill the 5 s limit; a timeout
            // yields null, which fails the check below just as false does.
            val stopped = withTimeoutOrNull(5_000) {
                awaitRuntimeStopped() && awaitInactive(
                    maxPolls = 100,
                )
            }
            if (stopped == true) {
                onStopped()
                return
            }
        }
        error("VPN runtime stop timed out or native cleanup was not confirmed.")
    }

    private companion object {
        const val DEFAULT_MAX_POLLS = 300
        const val DEFAULT_POLL_INTERVAL_MILLIS = 50L
    }
}
