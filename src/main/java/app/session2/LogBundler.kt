/*
 * Builds a zip of recent, redacted log lines plus a metadata JSON entry, dropping lines until the
 * archive fits the size limit. The log lines come from the files returned by source.preferences(),
 * the metadata from source.cache(), and the cutoff from source.clock() in epoch milliseconds.
 */
package app.session2

import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LogBundler(private val source: DiagnosticsUploader) {
    suspend fun bundle(): ByteChunk {
        val logFiles = source.preferences()
        val events = source.cache()
        // only lines from the last seven days are bundled
        val cutoff = Instant.ofEpochMilli(source.clock() - 7L * 24 * 60 * 60 * 1000)
        // Formatted like the timestamps captured from each line, since the filter below compares
        // them as strings, not as instants.
        val cutoffLine = JsonSupport.TIMESTAMP_FORMAT.format(cutoff)
        // Unreadable files add nothing; blank lines, lines the redactor maps to null and lines
        // with no timestamp match are dropped, and the rest are sorted oldest first by that
        // timestamp string.
        val logLines = logFiles.flatMap { file ->
            runCatching { file.readLines(Charsets.UTF_8) }.getOrDefault(emptyList())
        }.filter { it.isNotBlank() }.mapNotNull { LogRedactor.sanitizeLine(it) }
            .mapNotNull { line ->
                val time = JsonSupport.TIMESTAMP_PATTERN.find(line)?.groupValues?.get(1) ?: return@mapNotNull null
                time to line
            }
            .filter { (time, _) -> time >= cutoffLine }
            .sortedBy { (time, _) -> time }
            .map { (_, line) -> line }

        // Null cache values are removed before conversion; if the redactor returns null, meta
        // falls back to an empty JSON object.
        val meta = LogRedactor.sanitizeLine(k7.A_2(events.filterValues { it != null }.mapValues { JsonSupport.any(it.value) }).toString())
            ?: "{}"
        var bundled = logLines
        while (true) {
            val buffer = ByteArrayOutputStream()
            ZipOutputStream(buffer).use { zip ->
                zip.putNextEntry(ZipEntry("logs.jsonl"))
                bundled.forEach { zip.write(("$it\n").toByteArray(Charsets.UTF_8)) }
                zip.closeEntry()
                zip.putNextEntry(ZipEntry("meta.json"))
                zip.write(meta.toByteArray(Charsets.UTF_8))
                zip.closeEntry()
            }
            val data = buffer.toByteArray()
            // the archive may be at most 5 MiB; otherwise keep a quarter of the lines and retry
            if (data.size <= 5 * 1024 * 1024 || bundled.isEmpty()) {
                return ByteChunk(data = data, length = bundled.size)
            }
            // Example: 1000 lines shrink to 250, then 62, 15, 3 and 0; an empty list is returned
            // whatever size the archive then has.
            bundled = bundled.take(bundled.size / 4)
        }
    }
}
