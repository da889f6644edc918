/*
 * Keeps the newest probe records in one JSON file, and each append rewrites the whole list.
 */
package com.elteto.app

import java.io.File
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class ProbeDiagnosticsStore(val file: File, private val maxRecords: Int = MAX_RECORDS) {
    private val json = Json { ignoreUnknownKeys = true }
    private val serializer = ListSerializer(ProbeDiagnosticRecord.serializer())

    /**
     * Shares the instance lock with records(), so the read-modify-write cannot interleave with
     * another call.
     */
    @Synchronized
    fun append(record: ProbeDiagnosticRecord) {
        // With 20 records stored, appending gives 21, and takeLast keeps the newest 20.
        val updated = (records() + record).takeLast(maxRecords)
        // Write failures are swallowed, so the record is lost without notice.
        runCatching {
            file.parentFile?.mkdirs()
            val temporaryFile = File(file.parentFile, "${file.name}.tmp")
            temporaryFile.writeText(json.encodeToString(serializer, updated))
            // If the rename fails, the file is overwritten with the temporary file's contents, and
            // the temporary file is then removed.
            if (!temporaryFile.renameTo(file)) {
                file.writeText(temporaryFile.readText())
                temporaryFile.delete()
            }
        }
    }

    /**
     * A missing or unparsable file reads as an empty list, so the next append starts over.
     */
    @Synchronized
    fun records(): List<ProbeDiagnosticRecord> =
        runCatching { json.decodeFromString(serializer, file.readText()) }.getOrDefault(emptyList())

    companion object {
        const val FILE_NAME = "probe-records.json"
        const val MAX_RECORDS = 20
    }
}
