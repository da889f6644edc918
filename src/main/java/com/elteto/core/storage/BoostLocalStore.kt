/*
 * Persists boost connection state as small files in one directory: an increasing connection
 * generation, a first-quick-connect marker, a recovery record, a pending fallback event, and the
 * grant ids whose activation was attempted for an owner fingerprint. Every operation except the
 * two first-intent methods runs inside withLock, which holds a process-wide monitor and then an
 * exclusive lock on the ".lock" file. Most writes go through a ".tmp" file and rename. Activation
 * attempts and fallback delivery updates use the durable writer with the injected sync callback.
 * Fallback events are matched through sameFallbackEvent, so callers only update or consume the
 * event they last read.
 */
package com.elteto.core.storage

import android.content.Context
import com.elteto.core.model.BoostExpiryDeliveryState
import com.elteto.core.model.BoostFallbackEvent
import com.elteto.core.model.BoostRecoveryRecord
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class BoostLocalStore(
    private val dir: File,
    private val json: Json = Json { ignoreUnknownKeys = true; encodeDefaults = true },
    private val syncDeliveryFile: (FileOutputStream) -> Unit = { output -> output.fd.sync() },
) {
    // Holds the generation as plain decimal text rather than JSON.
    private val generationFile = File(dir, "connection_generation")
    private val firstIntentFile = File(dir, "first_quick_connect_used")
    private val recoveryFile = File(dir, "recovery.json")
    private val fallbackFile = File(dir, "fallback_event.json")
    private val activationAttemptsFile = File(dir, "activation_attempts.json")

    init {
        dir.mkdirs()
    }

    constructor(context: Context, environment: StorageEnvironment = StorageEnvironment.PRODUCTION) :
        this(File(context.filesDir, environmentScopedStorageName("boost", environment)))

    // Returns an empty set when the file is absent, cannot be decoded, or belongs to another
    // fingerprint; a null fingerprint matches only a stored null.
    fun attemptedActivationGrantIds(ownerFingerprint: String?): Set<String> = withLock {
        read(activationAttemptsFile, ActivationAttempts.serializer())
            ?.takeIf { it.ownerFingerprint == ownerFingerprint }
            ?.grantIds
            .orEmpty()
    }

    fun markActivationAttempted(grantId: String, ownerFingerprint: String?) {
        withLock {
            val current = read(activationAttemptsFile, ActivationAttempts.serializer())
                ?.takeIf { it.ownerFingerprint == ownerFingerprint }
                ?.grantIds
                .orEmpty()
            // A new owner replaces the previous owner's ids: stored owner "A" with {g1}, then a
            // call for owner "B" with g2, stores B with {g2} only. Repeating a grant id leaves the
            // set unchanged.
            val updated = ActivationAttempts(ownerFingerprint, current + grantId)
            writeDurablyAtomically(
                activationAttemptsFile,
                json.encodeToString(ActivationAttempts.serializer(), updated),
                syncDeliveryFile,
            )
        }
    }

    fun nextConnectionGeneration(): Long = withLock {
        // A missing or non-numeric file reads as 0.
        val current = runCatching { generationFile.readText().trim().toLong() }.getOrDefault(0L)
        // Negative stored values are clamped, so stored -5 yields 1 and stored 7 yields 8.
        val next = maxOf(current, 0L) + 1L
        writeAtomically(generationFile, next.toString())
        next
    }

    fun currentConnectionGeneration(): Long = withLock {
        runCatching { generationFile.readText().trim().toLong() }.getOrDefault(0L)
    }

    // Only the file's existence is checked, not its content, and no lock is taken.
    fun isFirstQuickConnectIntentUsed(): Boolean = firstIntentFile.exists()

    fun markFirstQuickConnectIntentUsed() {
        // Best-effort marker; write failures are ignored.
        runCatching { writeAtomically(firstIntentFile, "1") }
    }

    fun writeRecovery(record: BoostRecoveryRecord) = withLock {
        writeRecoveryLocked(record)
    }

    private fun writeRecoveryLocked(record: BoostRecoveryRecord) {
        // When an expiry cap is present, the stored lease expiry never exceeds it.
        val recoveryToWrite = record.leaseExpiryCapElapsedMillis?.let { cap ->
            record.copy(
                leaseExpiresAtElapsedMillis = minOf(record.leaseExpiresAtElapsedMillis ?: cap, cap),
            )
        } ?: record
        writeAtomically(recoveryFile, json.encodeToString(BoostRecoveryRecord.serializer(), recoveryToWrite))
    }

    fun readRecovery(): BoostRecoveryRecord? = withLock { readRecoveryLocked() }

    private fun readRecoveryLocked(): BoostRecoveryRecord? = read(recoveryFile, BoostRecoveryRecord.serializer())

    fun updateLeaseExpiry(leaseId: String, leaseExpiresAtElapsedMillis: Long) {
        withLock {
            // A missing record or a different lease makes this a silent no-op; a new expiry still
            // passes through the cap in writeRecoveryLocked.
            val record = readRecoveryLocked() ?: return@withLock
            if (record.leaseId != leaseId) return@withLock
            writeRecoveryLocked(record.copy(leaseExpiresAtElapsedMillis = leaseExpiresAtElapsedMillis))
        }
    }

    /**
     * Clears the whole recovery slot without comparing it to any grant identity.
     */
    fun clearRecovery(): Boolean = withLock { recoveryFile.delete() }

    /**
     * Compare and delete under the same process/file lock, so only the matching recovery slot is erased.
     */
    fun clearRecovery(leaseId: String, connectionGeneration: Long): Boolean = withLock {
        val record = readRecoveryLocked()
            ?: return@withLock false
        // Both values must match, so a record rewritten for a newer generation with the same lease
        // id survives.
        if (record.leaseId != leaseId || record.connectionGeneration != connectionGeneration) {
            return@withLock false
        }
        recoveryFile.delete()
    }

    fun writeFallbackEvent(event: BoostFallbackEvent) = withLock {
        writeAtomically(fallbackFile, json.encodeToString(BoostFallbackEvent.serializer(), event))
    }

    fun peekFallbackEvent(): BoostFallbackEvent? = withLock {
        read(fallbackFile, BoostFallbackEvent.serializer())
    }

    fun restoreFallbackEventIfAbsent(event: BoostFallbackEvent) = withLock {
        // Any existing file is kept, even one that no longer decodes.
        if (!fallbackFile.exists()) {
            writeAtomically(fallbackFile, json.encodeToString(BoostFallbackEvent.serializer(), event))
        }
    }

    fun consumeFallbackEvent(): BoostFallbackEvent? = withLock {
        // The file is deleted even when decoding fails, in which case null is returned.
        read(fallbackFile, BoostFallbackEvent.serializer()).also { fallbackFile.delete() }
    }

    fun updateFallbackDelivery(expected: BoostFallbackEvent, state: BoostExpiryDeliveryState): BoostFallbackEvent? {
        val current = withLock {
            val stored = read(fallbackFile, BoostFallbackEvent.serializer())
            // This first phase only reads; the lock is released before the merge and the file
            // preparation below.
            if (stored == null || !sameFallbackEvent(stored, expected)) return@withLock null
            stored
        } ?: return null
        // A card once marked as presented stays presented.
        val mergedState = current.deliveryState?.let { stored ->
            stored.copy(cardPresented = stored.cardPresented || state.cardPresented)
        } ?: state
        // Built from the stored event, so its queued timestamp is kept.
        val updated = current.copy(deliveryState = mergedState)
        // An unchanged merge skips the disk write and returns the stored event.
        if (updated == current) return updated
        // The replacement file is prepared outside the store lock; only the commit happens under it.
        return prepareDurableFileWrite(
            fallbackFile,
            json.encodeToString(BoostFallbackEvent.serializer(), updated),
            syncDeliveryFile,
        ).use { replacement ->
            withLock {
                val stored = read(fallbackFile, BoostFallbackEvent.serializer())
                    ?: return@withLock null
                // The file may have been replaced or consumed while the lock was released; then
                // the prepared replacement is not committed and null is returned.
                if (!sameFallbackEvent(stored, current)) return@withLock null
                replacement.commit()
                updated
            }
        }
    }

    /** Consume the stored event only if it matches [expected]. */
    fun consumeFallbackEvent(expected: BoostFallbackEvent): BoostFallbackEvent? = withLock {
        val current = read(fallbackFile, BoostFallbackEvent.serializer()) ?: return@withLock null
        if (!sameFallbackEvent(current, expected)) return@withLock null
        // Unlike the unconditional overload, a failed delete throws, so the caller does not treat
        // the event as acknowledged.
        if (!fallbackFile.delete()) throw IOException("Unable to acknowledge boost fallback event.")
        current
    }

    // The result reflects only the fallback file's delete; the generation and the first-intent
    // marker are kept.
    fun clearAll(): Boolean = withLock {
        activationAttemptsFile.delete()
        recoveryFile.delete()
        fallbackFile.delete()
    }

    private fun sameFallbackEvent(current: BoostFallbackEvent, expected: BoostFallbackEvent): Boolean {
        // Compare everything except the ended connection's queued timestamp and the delivery state.
        val currentWithOriginalAlertTime = current.copy(
            endedConnection = current.endedConnection?.let { ended ->
                ended.copy(
                    queuedAtEpochMillis =
                        expected.endedConnection?.queuedAtEpochMillis ?: ended.queuedAtEpochMillis,
                )
            },
        )
        // Stored queued time 100 and expected 200, otherwise equal, compare equal because the copy
        // takes 200; if expected has no ended connection, the stored time stays.
        return currentWithOriginalAlertTime == expected
    }

    private fun <T> read(file: File, serializer: KSerializer<T>): T? {
        if (!file.exists()) return null
        // A decode failure yields null, just like an absent file.
        return runCatching { json.decodeFromString(serializer, file.readText()) }.getOrNull()
    }

    private fun writeAtomically(target: File, content: String) {
        val temp = File(target.parentFile, target.name + ".tmp")
        temp.writeText(content)
        // If the rename fails, the target is written directly, without atomicity, and the temp
        // file is removed.
        if (!temp.renameTo(target)) {
            target.writeText(content)
            temp.delete()
        }
    }

    // The monitor is reentrant, but the file lock is not: a nested withLock in this JVM would make
    // FileChannel.lock throw OverlappingFileLockException, which is why the *Locked helpers exist.
    private fun <T> withLock(block: () -> T): T = synchronized(processLock) {
        // The process-global monitor serializes store instances within this process; the file lock
        // serializes access across processes.
        RandomAccessFile(File(dir, ".lock"), "rw").use { file ->
            file.channel.lock().use { block() }
        }
    }

    // grantIds defaults to empty, so JSON without that field still decodes.
    @Serializable
    private data class ActivationAttempts(
        val ownerFingerprint: String?,
        val grantIds: Set<String> = emptySet(),
    )

    companion object {
        /**
         * Shared by every instance, even in other directories, so all stores in the process
         * serialize against one another.
         */
        private val processLock = Any()
    }
}
