/*
 * Persists one TrafficSyncState as JSON in an environment-scoped file, doing all work on the IO
 * dispatcher. One mutex serializes every operation on this instance, so update's
 * read-transform-write cannot interleave with other calls. Reads fall back to a default state.
 * Writes go through writeDurablyAtomically with an injectable sync hook that by default syncs the
 * file descriptor.
 */
package com.elteto.core.storage

import android.content.Context
import com.elteto.core.model.TrafficSyncState
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

class TrafficSyncStore(
    context: Context,
    environment: StorageEnvironment = StorageEnvironment.PRODUCTION,
    private val json: Json = Json {
        /**
         * Files containing extra fields still decode, and default-valued fields are written out
         * explicitly.
         */
        ignoreUnknownKeys = true
        encodeDefaults = true
    },
    private val syncStateFile: (FileOutputStream) -> Unit = { it.fd.sync() },
) : TrafficSyncStateStore {
    private val stateFile = File(
        context.filesDir,
        environmentScopedStorageName("traffic_sync_state.json", environment),
    )

    private val mutex = Mutex()

    override suspend fun load(): TrafficSyncState = withContext(Dispatchers.IO) {
        mutex.withLock {
            readState()
        }
    }

    override suspend fun save(state: TrafficSyncState) = withContext(Dispatchers.IO) {
        mutex.withLock {
            writeState(state)
        }
    }

    override suspend fun update(transform: (TrafficSyncState) -> TrafficSyncState): TrafficSyncState = withContext(Dispatchers.IO) {
        mutex.withLock {
            // transform runs while the mutex is held. Mutex is not reentrant, so calling this
            // store from inside transform would suspend forever.
            val updated = transform(readState())
            writeState(updated)
            updated
        }
    }

    override suspend fun clear() = withContext(Dispatchers.IO) {
        mutex.withLock {
            if (stateFile.exists()) {
                stateFile.delete()
            }
        }
    }

    // Falls back to a default state when the file is missing or cannot be decoded.
    private fun readState(): TrafficSyncState {
        if (!stateFile.exists()) {
            return TrafficSyncState()
        }

        return runCatching {
            // A corrupt or incompatible file yields the default state instead of an error. The
            // file stays on disk until the next write replaces it.
            json.decodeFromString(TrafficSyncState.serializer(), stateFile.readText())
        }.getOrElse { TrafficSyncState() }
    }

    private fun writeState(state: TrafficSyncState) {
        writeDurablyAtomically(
            stateFile,
            json.encodeToString(TrafficSyncState.serializer(), state),
            syncStateFile
        )
    }
}
