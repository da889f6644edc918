package com.elteto.app

import android.util.Log
import java.io.File
import kotlinx.coroutines.delay

/**
 * Test-only fault markers, honoured only when [allowed]. Each marker is a plain file in [filesDir]
 * holding an expiry unix timestamp; unreadable, expired or too-distant markers are deleted.
 */
class AcceptanceFaults(
    private val allowed: Boolean,
    private val filesDir: File?,
    private val nowEpochSeconds: () -> Long = { System.currentTimeMillis() / 1000L },
    private val log: (String) -> Unit = { Log.i(TAG, it) },
) {
    // Held in memory only, unlike the file markers, so it has no expiry and ends with the process.
    @Volatile
    private var trafficStateHangArmed = false

    fun active(fault: AcceptanceFault): Boolean {
        if (!allowed) return false
        val file = filesDir?.let { File(it, fault.fileName) } ?: return false
        // A missing file, a read failure and non-numeric content all give null; only an existing
        // file is then deleted.
        val expiry = runCatching { file.takeIf { it.isFile }?.readText()?.trim()?.toLongOrNull() }.getOrNull()
            ?: run {
                if (file.isFile) runCatching { file.delete() }
                return false
            }
        val remaining = expiry - nowEpochSeconds()
        // At now 1000, expiry 2800 is kept (1800 remaining), but 2801 is deleted as too distant.
        if (remaining <= 0L || remaining > MAX_TTL_SECONDS) {
            runCatching { file.delete() }
            return false
        }
        return true
    }

    fun consume(fault: AcceptanceFault): Boolean {
        if (!active(fault)) return false
        // Only a successful delete counts, so a marker that cannot be removed is never reported as
        // consumed.
        val deleted = runCatching { File(filesDir, fault.fileName).delete() }.getOrDefault(false)
        if (deleted) log("ctrl_fault consumed=${fault.name}")
        return deleted
    }

    /** Consumes [fault] if it is active and then suspends for [holdMillis]; returns at once otherwise. */
    suspend fun holdOnce(fault: AcceptanceFault, holdMillis: Long) {
        if (consume(fault)) delay(holdMillis)
    }

    /**
     * The persistent [AcceptanceFault.SESSION_UNAUTHORIZED] marker applies only to authenticated email
     * sessions; the one-shot variant is consumed regardless. Either hit is recorded as
     * [AcceptanceFault.SESSION_UNAUTHORIZED].
     */
    fun unauthorizedHit(authenticatedEmailSession: Boolean): Boolean {
        // Short-circuits: a persistent hit leaves the one-shot marker in place for a later call.
        val hit = (authenticatedEmailSession && active(AcceptanceFault.SESSION_UNAUTHORIZED)) ||
            consume(AcceptanceFault.SESSION_UNAUTHORIZED_ONCE)
        if (hit) recordHit(AcceptanceFault.SESSION_UNAUTHORIZED)
        return hit
    }

    fun armTrafficStateHang(armed: Boolean) {
        if (allowed) trafficStateHangArmed = armed
    }

    fun trafficStateHangActive(): Boolean = allowed && trafficStateHangArmed

    /** Logs [message] only when faults are allowed. */
    fun trace(message: String) {
        if (allowed) log(message)
    }

    fun recordHit(fault: AcceptanceFault) {
        log("ctrl_fault hit=${fault.name}")
    }

    companion object {
        const val MAX_TTL_SECONDS: Long = 1_800L
        const val SESSION_STOP_TIMEOUT_MILLIS: Long = 10_000L
        const val USER_STOP_HOLD_MILLIS: Long = 5_000L
        const val CONNECT_PREFLIGHT_HOLD_MILLIS: Long = 15_000L
        const val AUTOMATIC_SELECT_HOLD_MILLIS: Long = 20_000L
        private const val TAG = "EltetoCtrlFault"

        /**
         * Every check returns false here, though recordHit still logs.
         */
        val Disabled = AcceptanceFaults(allowed = false, filesDir = null)
    }
}
