/*
 * Stores boost deliveries and an optional expiry handoff as JSON files in the app's files
 * directory, with names set per environment. Reads are plain file reads. withFileLock lets callers
 * run a block while holding both a lock shared by every instance in the process and an OS lock on
 * a sibling lock file.
 */
package app.storage

import android.content.Context
import java.io.File
import java.io.RandomAccessFile
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

internal class BoostDeliveryStore(
    context: Context,
    environment: Environment,
) {
    private val file = File(
        context.filesDir,
        DiagnosticLogs.suffixForEnvironment("boost_delivery.json", environment),
    )
    private val json = Json {
        ignoreUnknownKeys = true
    }
    private val deliveriesSerializer = ListSerializer(BoostDelivery.serializer())
    /**
     * The handoff file sits next to the delivery file, named after it with ".handoff.json" added.
     */
    private val handoffFile = File(file.parentFile, "${file.name}.handoff.json")

    fun readDeliveries(): List<BoostDelivery> {
        if (!file.exists()) return emptyList()
        // Malformed JSON throws to the caller here; only a missing file gives an empty list.
        return json.decodeFromString(deliveriesSerializer, file.readText(Charsets.UTF_8))
    }

    fun readHandoff(): BoostExpiryHandoff? {
        if (!handoffFile.exists()) return null
        return json.decodeFromString(BoostExpiryHandoff.serializer(), handoffFile.readText(Charsets.UTF_8))
    }

    // Serializes access within the process and across processes via a lock file next to the delivery file.
    fun <T> withFileLock(block: () -> T): T = synchronized(processLock) {
        file.parentFile?.mkdirs()
        // The "rw" mode creates the lock file if it is absent. Calling withFileLock again from
        // inside block would throw OverlappingFileLockException, because this JVM already holds a
        // lock on the file.
        RandomAccessFile(File(file.parentFile, "${file.name}.lock"), "rw").use { lockFile ->
            lockFile.channel.lock().use { block() }
        }
    }

    private companion object {
        /**
         * This lock lives in the companion object, so every instance of the class in the process
         * shares it.
         */
        val processLock = Any()
    }
}
