/*
 * Declares suspending read and write of one nullable string; write accepts null.
 */
package com.elteto.app

interface ReactivationAttemptStore {
    suspend fun read(): String?

    suspend fun write(value: String?)
}
