/*
 * Reads and writes one nullable string that records a purchase attempt.
 */
package com.elteto.app

internal interface DirectPurchaseAttemptStore {
    suspend fun read(): String?

    suspend fun write(value: String?)
}
