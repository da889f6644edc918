/*
 * Keeps each owner's list of at most five recent connections in a JSON file and mirrors it in a
 * StateFlow. bindOwner must run first, because mutations check the caller's expected owner against
 * both the published owner and the file's owner and return false on any mismatch. Every file
 * access runs inside locked, which takes an in-process monitor and then an exclusive file lock.
 * Binding a different owner, or retiring the session, overwrites the stored history.
 */
package com.elteto.core.storage

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

public class RecentConnectionStore(private val file: File) {
    public constructor(context: Context, environment: StorageEnvironment) : this(
        File(context.filesDir, environmentScopedStorageName("pekpik_recent_connections.json", environment)),
    )

    /**
     * With defaults not encoded, shared entries are written without null serverId and displayName
     * keys.
     */
    private val json = Json { encodeDefaults = false }
    private val mutableSnapshot = MutableStateFlow(RecentConnectionSnapshot(owner = null, entries = emptyList()))
    public val snapshot: StateFlow<RecentConnectionSnapshot> = mutableSnapshot.asStateFlow()

    public fun bindOwner(owner: String?) {
        if (owner == null) {
            // Unbinding only clears the published state and leaves the file as it is.
            synchronized(processLock) { mutableSnapshot.value = RecentConnectionSnapshot(null, emptyList()) }
            return
        }
        require(owner.isNotBlank()) { "Recent connection owner is required." }
        locked {
            // An unreadable file counts as no history, so binding goes on and rewrites it.
            val current = try {
                read()
            } catch (_: IOException) {
                null
            }
            // The same owner keeps the stored entries. Any other owner, or a missing or invalid
            // file, gets an empty history written to disk, which drops the previous owner's
            // entries.
            val bound = if (current != null && current.owner == owner) {
                current
            } else {
                RecentConnectionDocument(owner = owner, entries = emptyList()).also { write(it) }
            }
            mutableSnapshot.value = RecentConnectionSnapshot(bound.owner, bound.entries)
        }
    }

    public fun record(expectedOwner: String, entry: RecentConnectionEntry): Boolean = mutate(expectedOwner) { current ->
        buildList {
            // The new entry goes first and any older entry with the same identity is removed, so
            // recording B onto [A, B, C] gives [B, A, C]. A sixth distinct entry pushes out the
            // oldest.
            add(entry)
            current.filterNot { it.sameIdentity(entry) }.let(::addAll)
        }.take(MAX_ENTRIES)
    }

    public fun clear(expectedOwner: String): Boolean = mutate(expectedOwner) { emptyList() }

    public fun retireSession() {
        locked {
            try {
                write(RecentConnectionDocument(owner = "retired", entries = emptyList()))
            } finally {
                // Runs in finally, so the published state is cleared even if the write throws.
                mutableSnapshot.value = RecentConnectionSnapshot(owner = null, entries = emptyList())
            }
        }
    }

    public fun remove(expectedOwner: String, entry: RecentConnectionEntry): Boolean = mutate(expectedOwner) { current ->
        current.filterNot { it.sameIdentity(entry) }
    }

    private fun mutate(
        expectedOwner: String,
        transform: (List<RecentConnectionEntry>) -> List<RecentConnectionEntry>,
    ): Boolean = locked {
        // A caller holding a stale owner, or a file rebound to another owner by another process,
        // gets false and nothing changes.
        if (mutableSnapshot.value.owner != expectedOwner) return@locked false
        val current = read() ?: return@locked false
        if (current.owner != expectedOwner) return@locked false
        val next = current.copy(entries = transform(current.entries))
        // When the transform leaves the document equal, e.g. removing an absent entry, the file is
        // not rewritten.
        if (next != current) write(next)
        mutableSnapshot.value = RecentConnectionSnapshot(next.owner, next.entries)
        true
    }

    // Drops entries with a repeated identity and keeps at most MAX_ENTRIES.
    private fun read(): RecentConnectionDocument? {
        if (!file.exists()) return null
        // I/O errors here propagate; bindOwner catches them, mutate does not.
        val text = file.readText()
        val document = try {
            // Malformed JSON and a failed entry require both surface as IllegalArgumentException,
            // so either one yields null.
            json.decodeFromString(RecentConnectionDocument.serializer(), text)
        } catch (_: IllegalArgumentException) {
            return null
        }
        return document.copy(
            entries = buildList {
                for (entry in document.entries) {
                    // Keeps the first, newest occurrence of each identity.
                    if (none { it.sameIdentity(entry) }) add(entry)
                    if (size == MAX_ENTRIES) break
                }
            },
        )
    }

    private fun write(document: RecentConnectionDocument) {
        writeDurablyAtomically(file, json.encodeToString(RecentConnectionDocument.serializer(), document))
    }

    // Guards the file within this process and, through a lock file, across processes.
    private fun <T> locked(block: () -> T): T = synchronized(processLock) {
        // The lock file sits beside the data file, so the directory must exist first.
        file.parentFile?.mkdirs()
        RandomAccessFile(File(file.parentFile, "${file.name}.lock"), "rw").use { raf ->
            raf.channel.lock().use { block() }
        }
    }

    private companion object {
        const val MAX_ENTRIES = 5
        val processLock = Any()
    }
}
