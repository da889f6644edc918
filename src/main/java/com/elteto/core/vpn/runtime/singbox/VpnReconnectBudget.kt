/*
 * Counts automatic reconnect attempts until VpnReconnectPolicy reports the budget spent. The
 * elapsed time is measured from the first claim and counts as zero before it. A confirmed
 * connection that lasts STABLE_VALIDATION_MILLIS restores the full budget. Every method
 * synchronizes on the instance.
 */
package com.elteto.core.vpn.runtime.singbox

class VpnReconnectBudget {
    var attempt = 0
        private set
    var startedAtMillis: Long? = null
        private set
    private var validatedAtMillis: Long? = null

    @Synchronized
    fun hasBudget(nowMillis: Long): Boolean =
        VpnReconnectPolicy.hasBudget(attempt, startedAtMillis?.let { nowMillis - it } ?: 0L)

    @Synchronized
    fun claim(nowMillis: Long): Boolean {
        if (!hasBudget(nowMillis)) return false
        if (startedAtMillis == null) startedAtMillis = nowMillis
        attempt += 1
        // A new attempt discards any earlier validation, so stability timing restarts only at the
        // next confirmEndToEnd.
        validatedAtMillis = null
        return true
    }

    @Synchronized
    fun confirmEndToEnd(nowMillis: Long) {
        // Only the first confirmation time is kept, so repeated confirmations do not push back the
        // stability deadline.
        if (validatedAtMillis == null) validatedAtMillis = nowMillis
    }

    @Synchronized
    fun interruptValidation() {
        validatedAtMillis = null
    }

    @Synchronized
    fun resetAfterStableValidation(nowMillis: Long): Boolean {
        val validated = validatedAtMillis ?: return false
        // With validation at 10_000, a check at 65_000 sees 55 s and keeps the budget, while a
        // check at 70_000 resets it.
        if (nowMillis - validated < STABLE_VALIDATION_MILLIS) return false
        reset()
        return true
    }

    @Synchronized
    fun reset() {
        attempt = 0
        startedAtMillis = null
        validatedAtMillis = null
    }

    companion object {
        const val STABLE_VALIDATION_MILLIS = 60_000L
    }
}
