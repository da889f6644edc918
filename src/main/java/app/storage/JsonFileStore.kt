/*
 * Keeps a JSON list of IndependentNodeObservation in the app's files directory and trims old
 * entries. The constructor uses variant to choose the file and the helper object. readEntries
 * decodes the file with that helper cast to a list serializer. pruneStale builds on readEntries
 * and rewrites the file only when it drops something. withFileLock guards work through a sibling
 * ".lock" file.
 */
package app.storage

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.File
import java.io.RandomAccessFile

internal class JsonFileStore(context: Context, environment: DedicatedNodeEnvironment, variant: Int) {
    val file: File
    val json: Json

    // Owner file for the grouped servers store, list serializer for the node observation store.
    val ownerFileOrSerializer: Any

    init {
        // Only a variant other than 1 stores a serializer in ownerFileOrSerializer, and that is
        // the object readEntries and pruneStale cast to a list serializer.
        when (variant) {
            1 -> {
                json = Json { ignoreUnknownKeys = true }
                file = File(context.filesDir, DiagnosticLogs.suffixForEnvironment("grouped_servers.json", environment))
                ownerFileOrSerializer = File(context.filesDir, DiagnosticLogs.suffixForEnvironment("grouped_servers.owner", environment))
            }
            else -> {
                file = File(context.filesDir, DiagnosticLogs.suffixForEnvironment("independent_node_observations.json", environment))
                json = Json { ignoreUnknownKeys = true }
                ownerFileOrSerializer = ListSerializer(IndependentNodeObservation.serializer())
            }
        }
    }

    suspend fun awaitWrite() {
        withContext(Dispatchers.IO) { }
    }

    @Suppress("UNCHECKED_CAST")
    fun readEntries(): List<IndependentNodeObservation> = if (!file.exists()) emptyList<IndependentNodeObservation>() else runCatching {
        json.decodeFromString(ownerFileOrSerializer as KSerializer<List<IndependentNodeObservation>>, file.readText(Charsets.UTF_8))
    }.getOrDefault(emptyList<IndependentNodeObservation>())

    @Suppress("UNCHECKED_CAST")
    fun pruneStale(now: Long): ArrayList<IndependentNodeObservation> {
        val entries = readEntries()
        // keep only observations from the last 24 hours
        val kept = entries.filterTo(ArrayList()) {
                entry ->
            entry.occurredAtMillis > now - 86_400_000L }
        // List equality compares entries by value, so a write happens only when at least one entry
        // was removed. A missing or empty file causes no write.
        if (kept != entries)
            DiagnosticLogs.writeFile(file, json.encodeToString(ownerFileOrSerializer as KSerializer<List<IndependentNodeObservation>>, kept))
        return kept
    }
    companion object {
        private val fileLock = Any()
    }
    /**
     * The shared monitor keeps two threads of this process from asking for the channel lock at
     * once, which FileChannel.lock rejects with OverlappingFileLockException. The channel lock
     * itself shuts out other processes. Returning inside both use blocks releases the lock and
     * closes the handle.
     */
    fun <T> withFileLock(block: () -> T): T {
        synchronized(fileLock) {
            file.parentFile?.mkdirs()
            val handle = RandomAccessFile(File(file.parentFile, file.name + ".lock"), "rw")

            handle.use {
                handle.channel.lock().use {
                    return block()
                } } }
    }
}
