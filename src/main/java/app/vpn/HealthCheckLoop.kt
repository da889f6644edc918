/*
 * Polls a supplied check at the manager's interval, at most ten times, and reports a tunnel exit
 * once the check returns true twice in a row. Polling stops early once the key is no longer
 * current.
 */
package app.vpn

import kotlinx.coroutines.delay

private const val HEALTH_MAX_CHECKS = 10
private const val HEALTH_FAILURE_LIMIT = 2

class HealthCheckLoop(
    private val owner: VpnSessionManager,
    private val expected: ClientKey,
    private val check: () -> Boolean,
) {

    // Runs the check a limited number of times; consecutive positive results report the tunnel as exited.
    suspend fun run() {
        var failures = 0
        repeat(HEALTH_MAX_CHECKS) {
            delay(owner.healthCheckIntervalMs)
            if (!owner.isCurrent(expected)) return
            // A check that throws counts as a pass and resets the streak.
            val failed = runCatching { check() }.getOrDefault(false)
            failures = if (failed) failures + 1 else 0
            if (failures >= HEALTH_FAILURE_LIMIT) {
                synchronized(owner) {
                    if (owner.isCurrent(expected)) {
                        val sessionCounter = expected.sessionCounter
                        // Both locks stay held so the current-key test, counter comparison and
                        // error report see one consistent session.
                        synchronized(VpnStateManager) {
                            if (VpnStateManager.sessionCounter == sessionCounter) {
                                owner.notifyError("VPN tunnel process exited.")
                            }
                        }
                    }
                }
                return
            }
        }
    }
}
