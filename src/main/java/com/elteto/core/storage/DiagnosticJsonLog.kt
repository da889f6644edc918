/*
 * Appends diagnostic events as one JSON object per line to size-capped ".jsonl" segment files in a
 * shared directory. Each process writes only to segments prefixed with its own file key. record
 * drops DEBUG events unless a marker file holds a future epoch time; isVerbose caches that file
 * and re-reads it every 15 seconds. Under a single lock, segmentFor picks or rotates the segment
 * and prunes this process's old segments by age and byte budget. The of function hands out one
 * shared instance per process.
 */
package com.elteto.core.storage

import android.content.Context
import java.io.File
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * All mutable state below is guarded by lock. currentSegment lives only in memory, so a fresh
 * instance starts a new segment on its first write.
 */
internal class DiagnosticJsonLog(
    private val directory: File,
    private val process: EltetoLogProcess,
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
) {
    private val lock = Any()
    private var currentSegment: File? = null
    // Null means no readable marker, which isVerbose treats as not verbose.
    private var verboseUntilCache: Long? = null
    private var verboseCheckedAtMillis: Long? = null

    fun record(
        level: DiagnosticLogLevel,
        category: DiagnosticLogCategory,
        event: String,
        connId: String? = null,
        nodeId: String? = null,
        reqId: String? = null,
        fields: Map<String, Any?> = emptyMap(),
    ) {
        val now = nowMillis()
        // Only DEBUG is gated, and it is checked before any JSON is built; other levels are always
        // recorded.
        if (level == DiagnosticLogLevel.DEBUG && !isVerbose(now)) return

        val payload = JsonObject(buildMap<String, JsonElement> {
            put("ts", JsonPrimitive(TIMESTAMP_FORMAT.format(Instant.ofEpochMilli(now))))
            put("level", JsonPrimitive(level.wireValue))
            put("cat", JsonPrimitive(category.wireValue))
            put("event", JsonPrimitive(event))
            connId?.let { put("conn_id", JsonPrimitive(it)) }
            nodeId?.let { put("node_id", JsonPrimitive(it)) }
            reqId?.let { put("req_id", JsonPrimitive(it)) }
            // Keys whose value is null are omitted, and an all-null map writes no "fields" object
            // at all.
            val encodedFields = fields.filterValues { it != null }.mapValues { (_, value) ->
                value.toJsonElement()
            }
            if (encodedFields.isNotEmpty()) {
                put("fields", JsonObject(encodedFields))
            }
        })
        // The trailing newline keeps one record per line, and the byte count includes it so
        // rotation sees the exact size to be appended.
        val bytes = (payload.toString() + "\n").toByteArray(Charsets.UTF_8)
        synchronized(lock) {
            // I/O failures are swallowed, so the event is lost without the caller ever seeing an
            // exception.
            runCatching {
                if (!directory.exists()) directory.mkdirs()
                segmentFor(bytes.size, now).appendBytes(bytes)
            }
        }
    }

    // This lists every process's non-empty segments, ordered by the start time parsed from the
    // name and then by name for ties.
    fun segments(): List<File> =
        (directory.listFiles() ?: emptyArray())
            .filter { it.isFile && it.name.endsWith(SEGMENT_SUFFIX) && it.length() > 0 }
            .sortedWith(compareBy<File> { segmentStartMillis(it) }.thenBy { it.name })

    fun setVerboseUntil(epochMillis: Long?) {
        synchronized(lock) {
            runCatching {
                if (!directory.exists()) directory.mkdirs()
                val file = File(directory, VERBOSE_FILE_NAME)
                if (epochMillis == null) file.delete()
                else file.writeText(epochMillis.toString())
            }
            // The cache and check time are set even if the marker write failed, so isVerbose
            // trusts this value for the next 15 seconds.
            verboseUntilCache = epochMillis
            verboseCheckedAtMillis = nowMillis()
        }
    }

    fun clear() = synchronized(lock) {
        // Because segments() is unfiltered, this removes every process's segments but leaves the
        // marker file in place.
        for (file in segments()) runCatching { file.delete() }
        currentSegment = null
    }

    private fun isVerbose(now: Long): Boolean {
        return synchronized(lock) {
            val checkedAt = verboseCheckedAtMillis
            // Re-read the marker file periodically, or when the clock went backwards.
            if (checkedAt == null || now - checkedAt >= VERBOSE_REFRESH_MILLIS || now < checkedAt) {
                // A missing, empty or non-numeric marker becomes null, which turns verbose mode
                // off.
                verboseUntilCache = runCatching {
                    File(directory, VERBOSE_FILE_NAME).readText().trim().toLong()
                }.getOrNull()
                verboseCheckedAtMillis = now
            }
            val until = verboseUntilCache ?: return false
            // The comparison is strict, so verbose mode ends exactly at the stored instant.
            until > now
        }
    }

    private fun segmentFor(incomingBytes: Int, now: Long): File {
        val current = currentSegment
        // For example, 262,000 bytes plus a 200-byte record gives 262,200, which exceeds 262,144,
        // so a new segment is opened. A segment deleted externally also forces rotation.
        if (current != null && current.exists() && current.length() + incomingBytes <= SEGMENT_MAX_BYTES) {
            return current
        }
        // Padding the start time to 13 digits keeps names sortable as text, for example 1000
        // becomes "0000000001000".
        val file = File(directory, "${process.fileKey}-${now.toString().padStart(13, '0')}$SEGMENT_SUFFIX")
        currentSegment = file
        prune(now, keep = file)
        return file
    }

    private fun prune(now: Long, keep: File) {
        val own = ownSegments().filter { it != keep }.toMutableList()
        // Age comes from the last-modified time, so a segment still being appended to is not
        // expired.
        own.filter { now - it.lastModified() > RETENTION_MILLIS }.forEach {
            it.delete()
            own.remove(it)
        }
        // Leave room for one full segment within the per-process budget, dropping the oldest first.
        var totalBytes = own.sumOf { it.length() }
        // Older segments are kept to at most 2,560 − 256 = 2,304 KiB, leaving room for the new
        // segment. own stays oldest-first because it comes from the sorted segments().
        while (totalBytes > PROCESS_BUDGET_BYTES - SEGMENT_MAX_BYTES && own.isNotEmpty()) {
            val oldest = own.removeAt(0)
            totalBytes -= oldest.length()
            oldest.delete()
        }
    }

    private fun ownSegments(): List<File> =
        segments().filter { it.name.startsWith("${process.fileKey}-") }

    private fun segmentStartMillis(file: File): Long =
        file.name.substringAfter('-').removeSuffix(SEGMENT_SUFFIX).toLongOrNull() ?: 0L

    private fun Any?.toJsonElement(): JsonElement = when (this) {
        null -> JsonNull
        is Boolean -> JsonPrimitive(this)
        is Number -> JsonPrimitive(this)
        is Enum<*> -> JsonPrimitive(name.lowercase(Locale.ROOT))
        else -> JsonPrimitive(toString())
    }

    companion object {
        const val DIRECTORY_NAME = "diagnostics-jsonl"
        const val RETENTION_MILLIS: Long = 7L * 24L * 60L * 60L * 1000L
        const val SEGMENT_MAX_BYTES: Long = 256L * 1024L
        const val PROCESS_BUDGET_BYTES: Long = 2_560L * 1024L

        private const val VERBOSE_FILE_NAME = "verbose-until"
        private const val VERBOSE_REFRESH_MILLIS = 15_000L
        private const val SEGMENT_SUFFIX = ".jsonl"
        private val TIMESTAMP_FORMAT: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

        @Volatile
        private var instances: Map<EltetoLogProcess, DiagnosticJsonLog> = emptyMap()

        fun of(context: Context, process: EltetoLogProcess): DiagnosticJsonLog {
            // This is a lock-free fast path. Creation happens under the lock, and the replaced map
            // is published through the volatile field.
            instances[process]?.let { return it }
            return synchronized(this) {
                instances[process] ?: DiagnosticJsonLog(
                    File(context.applicationContext.filesDir, DIRECTORY_NAME),
                    process,
                ).also { created -> instances = instances + (process to created) }
            }
        }
    }
}
