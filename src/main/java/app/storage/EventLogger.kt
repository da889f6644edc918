/*
 * Appends structured events as one JSON object per line to files in one directory, starting a new
 * file when the current one would grow past 256 KiB and pruning older files at each switch. log
 * first drops DEBUG records unless a cached read of a verbose-until file allows them, then builds
 * the record and appends it under one lock. pruneLogs relies on listLogFiles returning files
 * oldest first. Errors while writing are caught and discarded, so callers never see them.
 */
package app.storage

import java.io.File
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class EventLogger(
    private val directory: File,
    private val settings: LogEntry,
) {
    /**
     * Fixed to the wall clock, so timestamps, rotation names and expiry checks all use the same
     * time source.
     */
    private val clock: () -> Long = CurrentTimeMillis
    /**
     * One monitor guards both the verbose-until cache and the choice and append of the log file,
     * so concurrent log calls write whole lines in order.
     */
    private val lock = Any()
    private var currentFile: File? = null
    /**
     * Epoch millis read from the verbose-until file, or null when that file is missing or not a
     * number.
     */
    private var verboseUntil: Long? = null
    /**
     * When the file was last read; null forces a read on the first DEBUG record.
     */
    private var verboseCheckedAt: Long? = null

    fun log(
        level: LogLevel,
        category: LogCategory,
        event: String,
        connId: String? = null,
        nodeId: String? = null,
        reqId: String? = null,
        fields: Map<String, Any?>,
    ) {
        val timestampMillis = clock()
        // Checked before the record is built, so dropped DEBUG events cost no JSON work.
        if (!shouldPersist(level, timestampMillis)) {
            return
        }

        val record: JsonObject = buildJsonObject {
            put("ts", JsonPrimitive(TIMESTAMP_FORMAT.format(Instant.ofEpochMilli(timestampMillis))))
            put("level", JsonPrimitive(level.value))
            put("cat", JsonPrimitive(category.value))
            put("event", JsonPrimitive(event))
            if (connId != null) {
                put("conn_id", JsonPrimitive(connId))
            }
            if (nodeId != null) {
                put("node_id", JsonPrimitive(nodeId))
            }
            if (reqId != null) {
                put("req_id", JsonPrimitive(reqId))
            }
            /**
             * Null values are dropped here, so a field set to null leaves no key at all. Enums
             * become lowercase names, so an enum constant CONNECTED is written as "connected".
             */
            val mappedFields = fields
                .filterValues { it != null }
                .mapValues { (_, value) ->
                    when (value) {
                        null -> JsonNull
                        is Boolean -> JsonPrimitive(value)
                        is Number -> JsonPrimitive(value)
                        is Enum<*> -> JsonPrimitive(value.name.lowercase(Locale.ROOT))
                        else -> JsonPrimitive(value.toString())
                    }
                }
            /**
             * The fields object is left out when nothing survives the null filter.
             */
            if (mappedFields.isNotEmpty()) {
                put(
                    key = "fields",
                    element = JsonObject(mappedFields),
                )
            }
        }

        // A trailing newline keeps one record per line. The size is taken in bytes, not
        // characters, so selectLogFile can compare it with file lengths.
        val bytes = (record.toString() + "\n").toByteArray()
        synchronized(lock) {
            runCatching {
                if (!directory.exists()) {
                    directory.mkdirs()
                }
                // The file is chosen inside the lock so the size check and the append cannot
                // interleave with another writer.
                val target = selectLogFile(bytes.size, timestampMillis)
                target.appendBytes(bytes)
            }
        }
    }

    /**
     * Only non-empty .jsonl files count, ordered by modification time and then by name, so index 0
     * is the oldest. A newly named file that has not been written yet is left out.
     */
    fun listLogFiles(): List<File> {
        return directory.listFiles().orEmpty()
            .filter { it.isFile && it.name.endsWith(".jsonl") && it.length() > 0 }
            .sortedWith(
                compareBy<File> { it.lastModified() }
                    .thenBy { it.name },
            )
    }

    companion object {
        private val TIMESTAMP_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
        private const val MAX_FILE_BYTES = 256L * 1024L
        /**
         * 2304 KiB, nine times the per-file cap. The current file is not counted against it.
         */
        private const val MAX_DIR_BYTES = 2304L * 1024L
        /**
         * Seven days, 604,800,000 ms.
         */
        private const val MAX_AGE_MILLIS = 7L * 24L * 60L * 60L * 1000L
        private const val VERBOSE_UNTIL_CACHE_MILLIS = 15_000L

        @Volatile
        private var cache: Map<String, Any?> = emptyMap()
    }

    private fun shouldPersist(
        level: LogLevel,
        now: Long,
    ): Boolean {
        if (level != LogLevel.DEBUG) {
            return true
        }

        return synchronized(lock) {
            val lastChecked = verboseCheckedAt
            // The file is re-read at most once every 15 s. It is also re-read when the clock has
            // moved backwards, so a stale cache is not kept after a time change.
            if (lastChecked == null || now - lastChecked >= VERBOSE_UNTIL_CACHE_MILLIS || now < lastChecked) {
                verboseUntil = runCatching {
                    File(directory, "verbose-until")
                        .readText(Charsets.UTF_8)
                        .trim()
                        .toLong()
                }.getOrNull()
                verboseCheckedAt = now
            }

            // DEBUG is kept only while now is before the stored time. For example, with the file
            // holding 1700000060000 and now at 1700000000000, the record is written. Once now
            // reaches that value, or the value is null, the record is dropped.
            verboseUntil?.let { expiresAt -> now < expiresAt } == true
        }
    }

    private fun selectLogFile(
        additionalBytes: Int,
        now: Long,
    ): File {
        val current = currentFile
        // The first write after construction always starts a new file because currentFile begins
        // as null. A file that was deleted underneath the logger is also replaced.
        if (current != null && current.exists() && current.length() + additionalBytes <= MAX_FILE_BYTES) {
            return current
        }

        // Millis are zero-padded to 13 digits so names sort the same as time. For example, now=5
        // gives prefix-0000000000005.jsonl. A single record larger than the cap still goes into
        // the fresh file.
        val rotated = File(
            directory,
            "${settings.prefix}-${now.toString().padStart(13, '0')}.jsonl",
        )
        currentFile = rotated
        // Pruning runs only when a new file is started, not on every write.
        pruneLogs(rotated, now)
        return rotated
    }

    private fun pruneLogs(
        current: File,
        now: Long,
    ) {
        // Only files with this logger's prefix are considered, so other .jsonl files in the
        // directory are never deleted.
        val files = listLogFiles()
            .filter { it.name.startsWith("${settings.prefix}-") }
            .toMutableList()
        files.remove(current)

        // Age is judged by lastModified, so a file that is still being appended to does not
        // expire.
        val expired = files.filter { now - it.lastModified() > MAX_AGE_MILLIS }
        expired.forEach { file ->
            file.delete()
            files.remove(file)
        }

        var totalBytes = files.sumOf { it.length() }
        // Deletes the oldest files until the rest fit. For example, ten 256 KiB files total 2560
        // KiB; removing one leaves 2304 KiB, which meets the limit and stops the loop.
        while (totalBytes > MAX_DIR_BYTES && files.isNotEmpty()) {
            val oldest = files.removeAt(0)
            totalBytes -= oldest.length()
            oldest.delete()
        }
    }
}
