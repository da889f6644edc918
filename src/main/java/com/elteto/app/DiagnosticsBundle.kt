package com.elteto.app

import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** The zip that a diagnostics upload sends: logs.jsonl (redacted, last 7 days) and meta.json. */
internal class DiagnosticsBundle(val zip: ByteArray, val lineCount: Int) {
    companion object {
        private const val MAX_BYTES = 5 * 1024 * 1024
        private val TIMESTAMP_FORMAT: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
        private val TIMESTAMP = Regex("\"ts\":\"([^\"]+)\"")

        fun build(segments: List<File>, meta: Map<String, Any?>, nowMillis: Long): DiagnosticsBundle {
            // Lines are kept by comparing their timestamp text with the cutoff in the same format.
            val cutoff = TIMESTAMP_FORMAT.format(Instant.ofEpochMilli(nowMillis - 7L * 24 * 60 * 60 * 1000))
            // Unreadable files add no lines; lines the redaction rejects or without a timestamp
            // are dropped; the rest are sorted oldest first.
            var lines = segments.flatMap { runCatching { it.readLines(Charsets.UTF_8) }.getOrDefault(emptyList()) }
                .filter { it.isNotBlank() }
                .mapNotNull { DiagnosticsRedaction.redactLine(it) }
                .mapNotNull { line -> TIMESTAMP.find(line)?.groupValues?.get(1)?.let { it to line } }
                .filter { (time, _) -> time >= cutoff }
                .sortedBy { (time, _) -> time }
                .map { (_, line) -> line }
            val metaJson = DiagnosticsRedaction.redactLine(meta.toJsonElement().toString()) ?: "{}"
            while (true) {
                val buffer = ByteArrayOutputStream()
                ZipOutputStream(buffer).use { zip ->
                    zip.putNextEntry(ZipEntry("logs.jsonl"))
                    lines.forEach { zip.write("$it\n".toByteArray(Charsets.UTF_8)) }
                    zip.closeEntry()
                    zip.putNextEntry(ZipEntry("meta.json"))
                    zip.write(metaJson.toByteArray(Charsets.UTF_8))
                    zip.closeEntry()
                }
                val data = buffer.toByteArray()
                // At most 5 MiB; otherwise the oldest quarter of the lines is kept and it retries.
                if (data.size <= MAX_BYTES || lines.isEmpty()) return DiagnosticsBundle(data, lines.size)
                lines = lines.take(lines.size / 4)
            }
        }

        // Null values are left out; booleans and numbers keep their JSON type, other values
        // become text.
        private fun Any?.toJsonElement(): JsonElement = when (this) {
            null -> JsonNull
            is Boolean -> JsonPrimitive(this)
            is Number -> JsonPrimitive(this)
            is Map<*, *> -> JsonObject(entries.filter { it.value != null }.associate { it.key.toString() to it.value.toJsonElement() })
            else -> JsonPrimitive(toString())
        }
    }
}
