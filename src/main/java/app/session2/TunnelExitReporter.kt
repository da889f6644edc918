/*
 * Reads the system's recorded exits of the app's ":vpn" process since the last check, keeps the
 * abnormal ones and reports one event per process id. A single run() reads the stored checkpoint
 * from the telemetry prefs, then scans, classifies and deduplicates the exits. It saves the new
 * checkpoint, and only then tracks each exit, sending an error event with an optional diagnostic
 * log tail when MINIPP is set. It does nothing until TelemetryManager is initialized. Below API
 * level R it reports nothing and writes back the old checkpoint.
 */
package app.session2

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.os.Build
import android.util.Log
import com.google.android.gms.internal.ads.cz
import io.sentry.H_2
import io.sentry.L1_2
import io.sentry.Z1_2
import io.sentry.a_2
import io.sentry.h2_2
import io.sentry.protocol.p_2
import java.io.File
import app.main.BuildConfig

class TunnelExitReporter {
    fun run() {
        if (!TelemetryManager.isInitialized) return
        val context = TelemetryManager.application
        val store = TelemetryManager.store

        // The block yields the deduplicated exits paired with the checkpoint to store. Each early
        // return keeps the old checkpoint.
        val scanResult = run {
            val lastChecked = store.prefs.getLong("tunnel_exit_checked_at", 0L)
            val now = System.currentTimeMillis()

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return@run Pair(emptyList(), lastChecked)
            }

            val activityManager = context.getSystemService(ActivityManager::class.java)
                ?: return@run Pair(emptyList(), lastChecked)

            // An exception from the lookup counts as no exits. Only records whose process name is
            // the package name plus ":vpn" are kept.
            val exits = runCatching {
                cz.g(activityManager, context.packageName)
            }.getOrNull().orEmpty()
                .filter { it.processName == context.packageName + ":vpn" }

            // With no stored checkpoint, the window is the last 24 hours (86,400,000 ms).
            // Otherwise only records strictly newer than the checkpoint pass, so a record exactly
            // at the checkpoint is not reported again.
            val since = if (lastChecked > 0L) lastChecked else now - 86_400_000L
            val exitRecords = exits
                .map {
                    TunnelExitRecord(
                        it.pid,
                        it.reason,
                        it.importance,
                        it.timestamp,
                    )
                }
                .filter { it.timestampMillis > since }

            val rawExits = mutableListOf<TunnelExit>()
            for (record in exitRecords) {
                // Crashes always count; other exits only while the process was at least perceptible.
                val mappedReason = when (record.reason) {
                    ApplicationExitInfo.REASON_LOW_MEMORY ->
                        if (record.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE)
                            "jetsam" else null

                    ApplicationExitInfo.REASON_CRASH,
                    ApplicationExitInfo.REASON_CRASH_NATIVE,
                    ApplicationExitInfo.REASON_ANR,
                    ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "crash"

                    ApplicationExitInfo.REASON_UNKNOWN,
                    ApplicationExitInfo.REASON_SIGNALED,
                    ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE,
                    ApplicationExitInfo.REASON_OTHER ->
                        if (record.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE)
                            "unknown" else null

                    else -> null
                }
                // Records that map to null are dropped, for example a low-memory kill while the
                // process was less important than perceptible.
                if (mappedReason != null) {
                    rawExits.add(
                        TunnelExit(
                            pid = record.pid,
                            timestampMillis = record.timestampMillis,
                            reason = mappedReason,
                        ),
                    )
                }
            }

            // Each pid becomes one exit, which takes the group's earliest timestamp and the reason
            // that comes first in CrashReasons.reasons. For example, if "crash" precedes "unknown"
            // there, pid 42 with unknown at 1,000 and crash at 1,200 becomes crash at 1,000.
            val grouped = rawExits.groupBy { it.pid }
            val deduped = grouped.values.map { group ->
                val representative = group.minByOrNull { CrashReasons.reasons.indexOf(it.reason) }!!
                val earliest = group.minOf { it.timestampMillis }
                TunnelExit(
                    pid = representative.pid,
                    timestampMillis = earliest,
                    reason = representative.reason,
                )
            }.sortedWith(MultiActionComparator(1))

            // Every record in the window is logged, including those dropped by classification.
            for (record in exitRecords) {
                val msg = buildString {
                    append("tunnel exit record pid=")
                    append(record.pid)
                    append(" ts=")
                    append(record.timestampMillis)
                    append(" reason=")
                    append(record.reason)
                    append(" importance=")
                    append(record.importance)
                }
                Log.d("EltetoTelemetry", msg)
            }

            if (deduped.isNotEmpty()) {
                val summary = deduped.map { "${it.pid}:${it.reason}" }
                Log.d("EltetoTelemetry", "tunnel exits reported=$summary")
            }

            // The checkpoint moves to the newest timestamp among all ":vpn" exits, not just those
            // in the window, and never moves backward.
            val newChecked = maxOf(lastChecked, exits.maxOfOrNull { it.timestamp } ?: 0L)
            Pair(deduped, newChecked)
        }

        val (exits, checkedAt) = scanResult

        // The checkpoint is saved before reporting, so these exits count as seen even if the
        // reporting below fails.
        store.prefs.edit().putLong("tunnel_exit_checked_at", checkedAt).apply()

        if (exits.isEmpty()) return

        // The log tail is read once and shared by every event, and only when crash reporting is
        // enabled.
        val diagnosticTail: String? = if (TelemetryManager.isCrashReportingEnabled) {
            run {
                val logFile = File(File(context.filesDir, "diagnostic-logs"), "elteto-vpn.log")
                val file = logFile.takeIf { it.isFile } ?: return@run null
                val data = runCatching { file.readBytes() }.getOrNull() ?: return@run null
                val maxTail = 32_768
                // Only the last 32,768 bytes are decoded. The joined result is trimmed again to
                // 32,768 characters.
                val tail = if (data.size > maxTail) data.copyOfRange(data.size - maxTail, data.size) else data
                val raw = tail.toString(Charsets.UTF_8)
                G6.n_2(4, raw).joinToString("\n", transform = MultiActionFunction(3)).takeLast(maxTail)
            }
        } else {
            null
        }

        for (exit in exits) {
            TelemetryManager.track(
                "tunnel_abnormal_exit",
                mapOf("proc" to "vpn_proc", "reason" to exit.reason),
            )

            // The error event below is only sent in builds where MINIPP is true.
            if (!BuildConfig.MINIPP) continue
            val reason = exit.reason
            val event = Z1_2().apply {
                O = h2_2.ERROR
                K = p_2().apply { v = "tunnel_abnormal_exit vpn_proc $reason" }
                b("category", "tunnel_abnormal_exit")
                h(listOf("tunnel_abnormal_exit", reason))
            }
            val hint = H_2()
            // The log attachment is added only when a non-empty tail was read.
            if (!diagnosticTail.isNullOrEmpty()) {
                hint.b.add(a_2(diagnosticTail.toByteArray(Charsets.UTF_8), "tunnel_tail.log", "text/plain"))
            }
            L1_2.a(event, hint)
        }
    }
}
