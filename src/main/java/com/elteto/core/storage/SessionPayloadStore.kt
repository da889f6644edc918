/*
 * Suspending store for a single raw byte payload, whose read is nullable and may throw
 * IOException.
 */
package com.elteto.core.storage

import java.io.IOException

interface SessionPayloadStore {
    suspend fun write(payload: ByteArray)

    @Throws(IOException::class)
    suspend fun read(): ByteArray?
    suspend fun clear()
}
