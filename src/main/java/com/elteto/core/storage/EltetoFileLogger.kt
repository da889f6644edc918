/*
 * Appends timestamped, redacted diagnostic lines to per-process log files under the app's files
 * directory, but only while the logging policy reports it is enabled. append and clear share one
 * lock, so rotation, writes and deletions in this process do not interleave. Each process keeps a
 * current file and one older file. logFiles lists these plus the probe records file, skipping
 * missing or empty ones, and totalSizeBytes sums their lengths.
 */
package com.elteto.core.storage

import android.content.Context
import java.io.File
import java.time.Instant

object EltetoFileLogger {
    const val LOG_DIRECTORY_NAME = "diagnostic-logs"

    /**
     * The cap is 5,242,880 bytes per current file and is checked before each append.
     */
    private const val MAX_FILE_SIZE_BYTES = 5 * 1024 * 1024
    private const val PROBE_RECORDS_FILE_NAME = "probe-records.json"
    private val lock = Any()

    fun append(context: Context, process: EltetoLogProcess, line: String) {
        // This check comes before any formatting. Once the policy cache is warm, a disabled logger
        // costs only a flag read.
        if (!EltetoLogPolicy.isEnabled(context)) return
        val timestamp = Instant.now()
        val sanitizedLine = redact(line)
        // Rotation compares the encoded UTF-8 byte count, not the character count.
        val event = "$timestamp $sanitizedLine\n".toByteArray(Charsets.UTF_8)
        synchronized(lock) {
            // Any I/O failure is swallowed here, so logging never throws into the caller.
            runCatching {
                val directory = logDirectory(context)
                if (!directory.exists()) directory.mkdirs()
                val current = File(directory, "elteto-${process.fileKey}.log")
                val old = File(directory, "elteto-${process.fileKey}.old.log")
                // This runs before the append. For example, with the current file at 5,242,870
                // bytes and a 20-byte event, the total exceeds the cap, so the current file
                // becomes the old one and the event starts a fresh file.
                rotateIfNeeded(current, old, event.size)
                current.appendBytes(event)
            }
        }
    }

    fun logFiles(context: Context): List<File> {
        val directory = logDirectory(context)
        // The order is each process's current file, then its old file, then the probe records
        // file.
        return (EltetoLogProcess.entries.flatMap { process ->
            listOf(File(directory, "elteto-${process.fileKey}.log"), File(directory, "elteto-${process.fileKey}.old.log"))
        } + probeRecordsFile(context)).filter { it.exists() && it.length() > 0 }
    }

    fun probeRecordsFile(context: Context): File = File(logDirectory(context), PROBE_RECORDS_FILE_NAME)

    fun totalSizeBytes(context: Context): Long = logFiles(context).sumOf { it.length() }

    fun clear(context: Context) = synchronized(lock) {
        logFiles(context).forEach { runCatching { it.delete() } }
    }

    private fun logDirectory(context: Context): File = File(context.applicationContext.filesDir, LOG_DIRECTORY_NAME)

    // Keeps a single previous generation: the current log replaces the old one once it would exceed the limit.
    private fun rotateIfNeeded(current: File, old: File, incomingBytes: Int) {
        // A missing current file never rotates, so one oversized event is still written whole.
        if (!current.exists() || current.length() + incomingBytes <= MAX_FILE_SIZE_BYTES) return
        if (old.exists()) old.delete()
        current.renameTo(old)
    }

    // Masks bearer tokens, access/refresh tokens and passwords before they reach the log file.
    private fun redact(value: String): String = value
        .replace(Regex("""(?i)(authorization\s*[:=]\s*bearer\s+)[^\s]+"""), "$1<redacted>")
        .replace(Regex("""(?i)((access|refresh)_?token\s*[:=]\s*)[^\s,}]+"""), "$1<redacted>")
        .replace(Regex("""(?i)(password\s*[:=]\s*)[^\s,}]+"""), "$1<redacted>")
}
