/*
 * Builds a certificate pin string: the SHA-256 digest of the certificate's encoded public key,
 * Base64-encoded with '=' padding and prefixed with "sha256/". The digest goes through a local
 * encoder that turns each 3-byte group into four alphabet characters and pads a trailing 1 or 2
 * bytes.
 */
package app.main

import java.security.MessageDigest
import java.security.cert.X509Certificate

// Standard Base64 alphabet; output is padded with '='.
private val BASE64_ALPHABET =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toByteArray(Charsets.UTF_8)

fun certificatePinSha256(certificate: X509Certificate): String {
    val digest = MessageDigest.getInstance("SHA-256")
        .digest(certificate.publicKey.encoded)
    return "sha256/${digest.encodeBase64()}"
}

private fun ByteArray.encodeBase64(): String {
    val map = BASE64_ALPHABET
    // Output length rounds up to whole 4-character groups, so a 32-byte digest gives (32 + 2) / 3
    // * 4 = 44 characters.
    val out = ByteArray((size + 2) / 3 * 4)
    // Index just past the last full 3-byte group; for 32 bytes this is 30, which leaves 2 bytes
    // for the padded tail.
    val end = size - size % 3
    var i = 0
    var o = 0
    while (i < end) {
        val b0 = this[i].toInt()
        val b1 = this[i + 1].toInt()
        val b2 = this[i + 2].toInt()
        i += 3
        // Masking with 0xff clears the sign extension of negative bytes before shifting.
        out[o] = map[(b0 and 0xff) shr 2]
        out[o + 1] = map[((b0 and 0x03) shl 4) or ((b1 and 0xff) shr 4)]
        out[o + 2] = map[((b1 and 0x0f) shl 2) or ((b2 and 0xff) shr 6)]
        out[o + 3] = map[b2 and 0x3f]
        o += 4
    }
    // A remainder of 1 gives two characters plus "==", and a remainder of 2 gives three characters
    // plus "=".
    when (size - end) {
        1 -> {
            val b0 = this[i].toInt()
            out[o] = map[(b0 and 0xff) shr 2]
            out[o + 1] = map[(b0 and 0x03) shl 4]
            out[o + 2] = '='.code.toByte()
            out[o + 3] = '='.code.toByte()
        }
        2 -> {
            val b0 = this[i].toInt()
            val b1 = this[i + 1].toInt()
            out[o] = map[(b0 and 0xff) shr 2]
            out[o + 1] = map[((b0 and 0x03) shl 4) or ((b1 and 0xff) shr 4)]
            out[o + 2] = map[(b1 and 0x0f) shl 2]
            out[o + 3] = '='.code.toByte()
        }
    }
    return String(out, Charsets.UTF_8)
}
