/*
 * Keeps one traffic-sync state in a JSON file, always named as for the production environment.
 * Reads never fail: a missing or undecodable file gives a default state. postEvent overwrites the
 * whole file while holding a process lock and an OS file lock. The coroutine mutex exists
 * separately for the deleteFile extension.
 */
package app.storage

import android.content.Context
import app.model.TrafficSyncState
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json

internal class FileStateStore(
    context: Context,
) {
    /**
     * The Environment is fixed to PRODUCTION, so this store takes no environment from callers.
     */
    internal val file = File(
        context.filesDir,
        DiagnosticLogs.suffixForEnvironment("traffic_sync_state.json", Environment.PRODUCTION),
    )
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    private val syncOutput: (FileOutputStream) -> Unit = { it.fd.sync() }
    /**
     * Internal so that deleteFile can lock it; it does not guard postEvent, which uses the file
     * lock instead.
     */
    internal val mutex = Mutex()

    fun readConfig(): TrafficSyncState {
        if (!file.exists()) return TrafficSyncState()
        // The caller cannot tell a corrupt file from a missing one, since both give
        // TrafficSyncState().
        return runCatching {
            json.decodeFromString(TrafficSyncState.serializer(), file.readText(Charsets.UTF_8))
        }.getOrDefault(TrafficSyncState())
    }

    fun postEvent(eventId: String, owner: String) {
        withFileLock {
            // Every field other than these two gets its constructor default, and encodeDefaults
            // writes those defaults out.
            writeState(TrafficSyncState(desiredUpdateId = eventId, postingId = owner))
        }
    }

    // Serializes access within the process and across processes via a lock file next to the state file.
    private fun <T> withFileLock(block: () -> T): T = synchronized(processLock) {
        file.parentFile?.mkdirs()
        RandomAccessFile(File(file.parentFile, "${file.name}.lock"), "rw").use { lockFile ->
            lockFile.channel.lock().use { block() }
        }
    }

    private companion object {
        val processLock = Any()
    }

    private fun writeState(state: TrafficSyncState) {
        DiagnosticLogs.writeFile(file, json.encodeToString(TrafficSyncState.serializer(), state))
    }
}
