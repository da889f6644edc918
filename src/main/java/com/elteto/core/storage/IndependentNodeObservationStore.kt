/*
 * Keeps a bounded, time-limited JSON list of observations in one file, with no two entries sharing
 * an eventId. Each public call holds a process-wide monitor and a file-channel lock on a sibling
 * ".lock" file, then reads, filters and rewrites the whole list. Staging and reading drop entries
 * past the retention window and save that pruning, while acknowledge removes one entry by eventId.
 * A file that fails to decode is read as empty.
 */
package com.elteto.core.storage

import android.content.Context
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.File
import java.io.RandomAccessFile

class IndependentNodeObservationStore(private val file: File) {
    private val json = Json { ignoreUnknownKeys = true }
    private val serializer = ListSerializer(IndependentNodeObservation.serializer())

    constructor(
        context: Context,
        environment: StorageEnvironment,
    ) : this(
        File(
            context.filesDir,
            environmentScopedStorageName("independent_node_observations.json", environment),
        ),
    )

    fun stage(
        observation: IndependentNodeObservation,
        nowMillis: Long,
    ) {
        locked {
            val current = readLive(nowMillis)
            // An event already stored leaves the file untouched, so staging it twice does nothing.
            if (current.any { it.eventId == observation.eventId }) return@locked
            // Keeps only the newest entries: with 20 stored, adding one drops the oldest and keeps
            // 20.
            write((current + observation).takeLast(MAX_ENTRIES))
        }
    }

    fun pending(nowMillis: Long): List<IndependentNodeObservation> = locked { readLive(nowMillis) }

    fun acknowledge(eventId: String) {
        locked {
            // Uses read rather than readLive, so expired entries are not pruned here.
            val current = read()
            val updated = current.filterNot { it.eventId == eventId }
            if (current != updated) write(updated)
        }
    }

    fun size(nowMillis: Long): Int = pending(nowMillis).size

    private fun readLive(nowMillis: Long): List<IndependentNodeObservation> {
        val current = read()
        // Only entries strictly newer than 24 hours are kept; one at exactly nowMillis minus 24
        // hours is dropped.
        val live = current.filter { it.occurredAtMillis > nowMillis - RETENTION_MILLIS }
        if (current != live) write(live)
        return live
    }

    private fun read(): List<IndependentNodeObservation> {
        if (!file.exists()) return emptyList()
        return runCatching { json.decodeFromString(serializer, file.readText()) }.getOrDefault(emptyList())
    }

    private fun write(entries: List<IndependentNodeObservation>) {
        writeDurablyAtomically(file, json.encodeToString(serializer, entries))
    }

    // Serializes access within the process and across processes via a sibling lock file.
    private fun <T> locked(block: () -> T): T =
        synchronized(processLock) {
            file.parentFile?.mkdirs()
            RandomAccessFile(File(file.parentFile, file.name + ".lock"), "rw").use { raf ->
                raf.channel.lock().use { block() }
            }
        }

    companion object {
        const val MAX_ENTRIES = 20
        const val RETENTION_MILLIS = 24L * 60 * 60 * 1_000
        /**
         * Shared by every instance, because a second overlapping channel lock in the same JVM
         * throws instead of waiting.
         */
        private val processLock = Any()
    }
}
