/*
 * Encrypts and decrypts byte arrays with an AES-GCM key kept in the Android Keystore under the
 * given alias, and creates that key on first use. encrypt lets the cipher choose a random IV. It
 * returns one IV-length byte, then the IV, then the ciphertext with its tag; decrypt parses that
 * same layout back. clearKey removes the entry, so the next call generates a new key and blobs
 * made earlier no longer authenticate.
 */
package com.elteto.core.storage

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.nio.ByteBuffer
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

internal class AndroidKeystoreSessionCipher(
    private val alias: String,
) : SessionCipher {
    override fun encrypt(plaintext: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        // The key requires randomized encryption, so the cipher makes the IV here. Example: a
        // 12-byte IV and 5 plaintext bytes give 5 + 16 tag bytes = 21, and a blob of 1 + 12 + 21 =
        // 34 bytes.
        val iv = cipher.iv
        // The IV length is stored in a single byte, and this range is the same one decrypt
        // accepts.
        require(iv.size in 12..32)
        val encrypted = cipher.doFinal(plaintext)
        return ByteBuffer.allocate(1 + iv.size + encrypted.size)
            .put(iv.size.toByte())
            .put(iv)
            .put(encrypted)
            .array()
    }

    override fun decrypt(ciphertext: ByteArray): ByteArray {
        // The smallest accepted blob is the length byte, a 12-byte IV and at least one more byte,
        // so anything of 13 bytes or fewer is rejected.
        require(ciphertext.size > 13)
        val buffer = ByteBuffer.wrap(ciphertext)
        // The mask reads the length byte as unsigned (0 to 255), so a corrupted high value fails
        // the range check instead of going negative.
        val ivLength = buffer.get().toInt() and 0xff
        require(ivLength in 12..32)
        // Strictly greater guarantees at least one byte after the IV. A wrong key or altered data
        // makes doFinal throw instead of returning bytes.
        require(buffer.remaining() > ivLength)
        val iv = ByteArray(ivLength).also(buffer::get)
        val encrypted = ByteArray(buffer.remaining()).also(buffer::get)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            Cipher.DECRYPT_MODE,
            getOrCreateKey(),
            GCMParameterSpec(AUTH_TAG_BITS, iv),
        )
        return cipher.doFinal(encrypted)
    }

    override fun clearKey() {
        // The AndroidKeyStore must be loaded with null before it can be queried. A missing alias
        // is simply skipped.
        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }
        if (keyStore.containsAlias(alias)) keyStore.deleteEntry(alias)
    }

    /**
     * Loads the keystore on every call. If the alias holds no SecretKey, it generates an AES key
     * under that alias, limited to encrypt/decrypt with GCM and no padding. Randomized encryption
     * forbids caller-supplied IVs when encrypting.
     */
    private fun getOrCreateKey() =
        ((KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }.getKey(alias, null)
            as? SecretKey) ?: KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE).run {
                init(
                    KeyGenParameterSpec.Builder(
                        alias,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
                    )
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(true)
                        .build(),
                )
                generateKey()
            })

    private companion object {
        const val ANDROID_KEY_STORE = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val AUTH_TAG_BITS = 128
    }
}
