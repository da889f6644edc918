package com.elteto.app

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import android.util.Log
import com.elteto.core.storage.EltetoLogProcess
import java.io.File

// ApplicationExitInfo reason codes and the perceptible importance level.
const val EXIT_REASON_UNKNOWN = 0
const val EXIT_REASON_SIGNALED = 2
const val EXIT_REASON_LOW_MEMORY = 3
const val EXIT_REASON_CRASH = 4
const val EXIT_REASON_CRASH_NATIVE = 5
const val EXIT_REASON_ANR = 6
const val EXIT_REASON_INITIALIZATION_FAILURE = 7
const val EXIT_REASON_EXCESSIVE_RESOURCE_USAGE = 9
const val EXIT_REASON_OTHER = 13
const val IMPORTANCE_PERCEPTIBLE = 230

// When one pid has several exits, the reason with the lowest index here wins.
private val TUNNEL_EXIT_SEVERITY = listOf("crash", "jetsam", "unknown")

/**
 * Exits newer than [sinceMillis] that classify as tunnel deaths, one per pid (the most severe
 * reason, stamped with that pid's earliest timestamp), ordered by timestamp.
 */
fun selectNewTunnelExits(records: List<TunnelExitRecord>, sinceMillis: Long): List<TunnelExit> =
    records
        .filter { it.timestampMillis > sinceMillis }
        .mapNotNull { record ->
            classifyTunnelExit(record.reason, record.importance)?.let { reason ->
                TunnelExit(record.pid, record.timestampMillis, reason)
            }
        }
        .groupBy { it.pid }
        .map { (_, exits) ->
            exits.minBy { TUNNEL_EXIT_SEVERITY.indexOf(it.reason) }
                .copy(timestampMillis = exits.minOf { it.timestampMillis })
        }
        .sortedBy { it.timestampMillis }

/** Maps an exit reason to "crash", "jetsam" or "unknown", or null when it isn't reported. */
fun classifyTunnelExit(reason: Int, importance: Int): String? =
    when (reason) {
        // These reasons count only when the process was at perceptible importance or above, where
        // a lower value means more important; background kills of these kinds are dropped.
        EXIT_REASON_UNKNOWN,
        EXIT_REASON_SIGNALED,
        EXIT_REASON_EXCESSIVE_RESOURCE_USAGE,
        EXIT_REASON_OTHER -> if (importance <= IMPORTANCE_PERCEPTIBLE) "unknown" else null
        // A low-memory kill is reported as jetsam only under the same perceptible-or-above rule.
        EXIT_REASON_LOW_MEMORY -> if (importance <= IMPORTANCE_PERCEPTIBLE) "jetsam" else null
        EXIT_REASON_CRASH,
        EXIT_REASON_CRASH_NATIVE,
        EXIT_REASON_ANR,
        EXIT_REASON_INITIALIZATION_FAILURE -> "crash"
        else -> null
    }

/**
 * Turns [ApplicationExitInfo] history into tunnel telemetry: finds the new `:vpn`-process deaths
 * since the last check and reads the tunnel log tail.
 */
object TunnelExitMonitor {
    private const val TAG = "EltetoTelemetry"
    // First check has no cursor: look back one day.
    private const val FIRST_CHECK_LOOKBACK_MILLIS = 24 * 60 * 60 * 1000L

    /**
     * Records the `:vpn` process deaths newer than [lastCheckedMillis], plus the cursor to carry
     * into the next check (the newest record timestamp seen, never below [lastCheckedMillis]).
     * Empty below API 30, where exit history doesn't exist.
     */
    fun collectNewExits(
        context: Context,
        lastCheckedMillis: Long,
        nowMillis: Long,
    ): Pair<List<TunnelExit>, Long> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return emptyList<TunnelExit>() to lastCheckedMillis
        }
        val manager = context.getSystemService(ActivityManager::class.java) ?: return emptyList<TunnelExit>() to lastCheckedMillis
        // Only the 20 newest records are read, so older exits past that count are never seen. A
        // failed query gives an empty list instead of throwing.
        val ownVpnRecords = runCatching { manager.getHistoricalProcessExitReasons(context.packageName, 0, 20) }
            .getOrNull()
            .orEmpty()
            .filter { exit -> exit.processName == "${context.packageName}:vpn" }
        // A cursor of zero or less means no earlier check.
        val since = if (lastCheckedMillis > 0) lastCheckedMillis else nowMillis - FIRST_CHECK_LOOKBACK_MILLIS
        val records = ownVpnRecords.map { exit ->
            TunnelExitRecord(exit.pid, exit.timestamp, exit.reason, exit.importance)
        }
        val exits = selectNewTunnelExits(records, since)
        // Logs every new record, whether or not it qualifies as a reported exit.
        records.filter { it.timestampMillis > since }.forEach {
            Log.d(TAG, "tunnel exit record pid=${it.pid} ts=${it.timestampMillis} reason=${it.reason} importance=${it.importance}")
        }
        if (exits.isNotEmpty()) {
            Log.d(TAG, "tunnel exits reported=${exits.map { "${it.pid}:${it.reason}" }}")
        }
        // The cursor advances over every own `:vpn` record, including ones that don't qualify, so
        // they are not scanned again. It never moves backwards, and with no records it stays at
        // lastCheckedMillis.
        val nextCursor = maxOf(lastCheckedMillis, ownVpnRecords.maxOfOrNull { it.timestamp } ?: 0L)
        return exits to nextCursor
    }

    /**
     * The redacted last 32 KiB of the tunnel-process log, or null when the log is missing or
     * unreadable.
     */
    fun tunnelLogTail(context: Context): String? {
        val file = File(
            File(context.filesDir, "diagnostic-logs"),
            "elteto-${EltetoLogProcess.VPN.fileKey}.log",
        ).takeIf(File::isFile) ?: return null
        val bytes = runCatching { file.readBytes() }.getOrNull() ?: return null
        // The byte cut can split a multi-byte UTF-8 character at the start; decoding turns that
        // fragment into a replacement character.
        val tail = String(bytes.takeLast(TelemetryPolicy.TAIL_LOG_MAX_BYTES).toByteArray(), Charsets.UTF_8)
        // Redaction can change line lengths, so the result is trimmed to 32 KiB again, this time
        // in characters.
        return tail.lineSequence()
            .joinToString("\n") { DiagnosticsRedaction.redactText(it) }
            .takeLast(TelemetryPolicy.TAIL_LOG_MAX_BYTES)
    }
}
