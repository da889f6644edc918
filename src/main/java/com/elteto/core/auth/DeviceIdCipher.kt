/*
 * Byte-array encrypt and decrypt contract, with a key-clearing call.
 */
package com.elteto.core.auth

interface DeviceIdCipher {
    fun encrypt(plaintext: ByteArray): ByteArray
    fun decrypt(ciphertext: ByteArray): ByteArray
    fun clearKey()
}
