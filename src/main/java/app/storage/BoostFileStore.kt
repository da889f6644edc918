/*
 * Keeps boost state as JSON files in a per-environment directory under the app's files directory.
 * Guarded reads and updates run inside withFileLock, which takes a process-wide monitor and then
 * an OS lock on a .lock file, so both threads and other processes are serialized. Recovery records
 * are written through a temp file and a rename. The fallback event is updated by
 * compare-then-move: new content is staged without the lock, then committed only if the stored
 * event still equals what was read.
 */
package app.storage

import android.content.Context
import app.model.BoostExpiryDeliveryState
import app.model.BoostFallbackEvent
import app.model.BoostRecoveryRecord
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

internal class BoostFileStore(context: Context, environment: Environment) {
    /**
     * Forces content and metadata to the storage device so a staged temp file is durable before it
     * is moved into place.
     */
    val syncFile: (FileOutputStream) -> Unit = { file -> file.channel.force(true) }
    /**
     * Production uses "boost" and testing uses "boost_test"; the directory is created at
     * construction and the result of mkdirs is ignored.
     */
    val directory = File(context.filesDir, DiagnosticLogs.suffixForEnvironment("boost", environment)).apply { mkdirs() }
    val json = Json {
    }
    val firstQuickConnectFile = File(directory, "first_quick_connect_used")
    val connectionGenerationFile = File(directory, "connection_generation")
    val recoveryFile = File(directory, "recovery.json")
    val fallbackEventFile = File(directory, "fallback_event.json")
    val activationAttemptsFile = File(directory, "activation_attempts.json")

    /**
     * The monitor is needed because a channel lock alone does not serialize threads in one JVM,
     * where a second overlapping lock throws instead of waiting. Both locks are released when
     * function returns or throws.
     */
    fun <T> withFileLock(function: () -> T): T = synchronized(lock) {
        RandomAccessFile(File(directory, ".lock"), "rw").use { file ->
            file.channel.lock().use { function() }
        }
    }

    /**
     * Returns null both for a missing file and for a read or decode failure, so a corrupt file
     * looks the same as no file.
     */
    fun <T> readJsonFile(file: File, serializer: KSerializer<T>): T? =
        if (!file.exists()) null else runCatching { json.decodeFromString(serializer, file.readText(Charsets.UTF_8)) }.getOrNull()

    fun readRecovery(): BoostRecoveryRecord? = withFileLock { readJsonFile(recoveryFile, BoostRecoveryRecord.serializer()) }

    fun writeRecovery(record: BoostRecoveryRecord) {
        val cap = record.leaseExpiryCapElapsedMillis
        // Clamps the lease expiry to the cap: with cap 5000 and expiry 8000 the stored expiry is
        // 5000, and with no expiry the cap itself becomes the expiry.
        val bounded = if (cap == null) record else record.withLeaseExpiresAt(minOf(cap, record.leaseExpiresAtElapsedMillis ?: cap))
        writeAtomically(recoveryFile, json.encodeToString(BoostRecoveryRecord.serializer(), bounded))
    }

    /**
     * Equality ignores only the ended connection's queuedAtEpochMillis: the expected copy takes
     * the actual value, or keeps its own when actual has none, so every other field decides the
     * result.
     */
    fun matchesIgnoringFields(expected: BoostFallbackEvent, actual: BoostFallbackEvent): Boolean =
        expected.copy(endedConnection = expected.endedConnection?.copy(queuedAtEpochMillis = actual.endedConnection?.queuedAtEpochMillis ?: expected.endedConnection.queuedAtEpochMillis)) == actual

    /**
     * Returns null when the stored event does not match expected or changed before commit,
     * otherwise the event as now stored. An existing delivery can only gain acknowledgement, since
     * acknowledged is OR-ed; with no delivery, state is stored as given.
     */
    fun recordExpiryDelivery(expected: BoostFallbackEvent, state: BoostExpiryDeliveryState): BoostFallbackEvent? {
        val current = withFileLock {
            readJsonFile(fallbackEventFile, BoostFallbackEvent.serializer())?.takeIf { matchesIgnoringFields(expected, it) }
        } ?: return null
        val delivery = current.expiryDelivery
        val updated = current.copy(
            expiryDelivery = if (delivery != null) delivery.copy(acknowledged = delivery.acknowledged || state.acknowledged) else state
        )
        // Nothing would change, so no file is written.
        if (updated == current) return updated
        // The new content is staged outside the lock and only committed if the stored event is still unchanged.
        return DiagnosticLogs.writeTempFile(
            fallbackEventFile,
            json.encodeToString(BoostFallbackEvent.serializer(), updated),
            syncFile
        ).use { pending ->
            withFileLock {
                // Full equality against the event read earlier, so any change, even to
                // queuedAtEpochMillis, aborts the commit and yields null.
                if (readJsonFile(fallbackEventFile, BoostFallbackEvent.serializer()) != current) {
                    null
                } else {
                    Files.move(
                        pending.tempFile.toPath(),
                        pending.target.toPath(),
                        StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING
                    )
                    updated
                }
            }
        }
    }

    companion object {
        val lock = Any()

        /**
         * Rename is tried first; if it fails the target is overwritten directly and the temp file
         * removed. Unlike DiagnosticLogs.atomicWrite, nothing here is synced to disk.
         */
        fun writeAtomically(file: File, content: String) {
            val temporary = File(file.parentFile, "${file.name}.tmp")
            temporary.writeText(content)
            if (!temporary.renameTo(file)) {
                file.writeText(content)
                temporary.delete()
            }
        }
    }
}
