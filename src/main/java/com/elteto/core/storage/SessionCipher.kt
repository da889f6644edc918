/*
 * Contract for turning session bytes into ciphertext, turning them back, and discarding the key.
 * Of the three methods, only decrypt declares checked exceptions, covering key store, provider,
 * key, algorithm, padding and I/O failures.
 */
package com.elteto.core.storage

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

interface SessionCipher {
    fun encrypt(plaintext: ByteArray): ByteArray

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableKeyException::class,
        CertificateException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    fun decrypt(ciphertext: ByteArray): ByteArray
    fun clearKey()
}
