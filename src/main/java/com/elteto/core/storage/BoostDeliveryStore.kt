package com.elteto.core.storage

import android.content.Context
import com.elteto.core.model.BoostExpiryDeliveryState
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Durable staging for boost deliveries and for a single expiry handoff record,
 * guarded by an in-process lock and a file lock.
 */
internal class BoostDeliveryStore(private val file: File) {
    /**
     * Extra fields in stored JSON are ignored rather than failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val serializer = ListSerializer(BoostDelivery.serializer())

    private val handoffFile = File(file.parentFile, "${file.name}.handoff.json")

    constructor(context: Context, environment: StorageEnvironment) : this(
        File(context.filesDir, environmentScopedStorageName("boost_delivery.json", environment)),
    )

    /**
     * Reconcile one source-derived handoff claim. If a handoff for the same
     * source already exists, its stored state is returned instead of the
     * proposed one; otherwise the proposed state is stored and returned.
     */
    fun prepareHandoff(sourceKey: String, proposed: BoostExpiryDeliveryState): BoostExpiryDeliveryState =
        locked {
            val existing = readHandoff()
            if (existing?.sourceKey == sourceKey) {
                val sameAuthenticatedSource =
                    existing.state.ownerFingerprint == proposed.ownerFingerprint &&
                        existing.state.occurredAtEpochMillis == proposed.occurredAtEpochMillis
                // A presented card stays presented; the proposed flag only counts
                // when owner and clock match the stored state.
                return@locked existing.state.copy(
                    cardPresented = existing.state.cardPresented ||
                        (sameAuthenticatedSource && proposed.cardPresented),
                )
            }
            // Only one handoff record exists, so a claim from a different source replaces any
            // stored one.
            writeHandoff(BoostExpiryHandoff(sourceKey, proposed))
            proposed
        }

    /** Durably record that the handoff card for [sourceKey] has been presented. */
    fun markHandoffPresented(sourceKey: String) {
        locked {
            val existing = readHandoff() ?: throw IOException("Missing expiry handoff record.")
            // A record for another source throws IllegalStateException rather than being marked.
            check(existing.sourceKey == sourceKey) { "Expiry handoff source changed." }
            if (!existing.state.cardPresented) {
                writeHandoff(existing.copy(state = existing.state.copy(cardPresented = true)))
            }
        }
    }

    /** Delete the handoff record if it belongs to [sourceKey]. */
    fun acknowledgeHandoff(sourceKey: String) {
        locked {
            // Nothing is deleted when no record exists or it belongs to another source.
            if (readHandoff()?.sourceKey == sourceKey &&
                !handoffFile.delete()
            ) {
                throw IOException("Unable to acknowledge expiry handoff record.")
            }
        }
    }

    private fun readHandoff(): BoostExpiryHandoff? =
        if (handoffFile.exists()) {
            json.decodeFromString(BoostExpiryHandoff.serializer(), handoffFile.readText())
        } else {
            null
        }

    private fun writeHandoff(handoff: BoostExpiryHandoff) {
        writeDurablyAtomically(handoffFile, json.encodeToString(BoostExpiryHandoff.serializer(), handoff))
    }

    fun stage(delivery: BoostDelivery) = locked {
        val entries = read()
        // Staging the same eventId and owner twice is a no-op.
        if (entries.none { it.eventId == delivery.eventId && it.owner == delivery.owner }) {
            write(entries + delivery)
        }
    }

    private companion object {
        /** Entries that occurred one week or more ago are dropped. */
        const val RETENTION_MILLIS: Long = 7 * 24 * 60 * 60 * 1000L
        private val processLock = Any()
    }

    /**
     * Return cards whose time has come. Entries older than the retention window
     * are pruned; future entries are kept but not returned.
     */
    fun pending(nowMillis: Long): List<BoostDelivery> = locked {
        val entries = read()
        // Strict comparison drops an entry exactly one week old. With RETENTION_MILLIS =
        // 604,800,000 and now = 1,000,000,000, only entries after 395,200,000 survive.
        val retained = entries.filter { it.occurredAtMillis > nowMillis - RETENTION_MILLIS }
        // The file is rewritten only when pruning removed something.
        if (entries != retained) write(retained)
        retained.filter { it.occurredAtMillis <= nowMillis }
    }

    fun acknowledge(eventId: String, owner: String) = locked {
        val entries = read()
        val retained = entries.filterNot { it.eventId == eventId && it.owner == owner }
        if (entries != retained) write(retained)
    }

    /**
     * A missing file reads as empty, but unreadable JSON throws.
     */
    private fun read() = if (file.exists()) json.decodeFromString(serializer, file.readText()) else emptyList()

    private fun write(entries: List<BoostDelivery>) {
        writeDurablyAtomically(file, json.encodeToString(serializer, entries))
    }

    /**
     * The lock object lives in the companion so every instance shares it. FileChannel.lock guards
     * against other processes but throws OverlappingFileLockException if this JVM already holds
     * the lock, so threads are serialized first.
     */
    private fun <T> locked(block: () -> T): T = synchronized(processLock) {
        file.parentFile?.mkdirs()
        val lockFile = File(file.parentFile, "${file.name}.lock")
        RandomAccessFile(lockFile, "rw").use { access ->
            access.channel.lock().use {
                block()
            }
        }
    }
}
