/*
 * Holds a settable top-level SharedState reference and stream helpers that copy bytes through a
 * fixed buffer and collect a file stream into a byte array.
 */
package app.update

import app.common.SharedState
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream

@JvmField
var sharedState: SharedState? = null

fun InputStream.copy(out: OutputStream, bufferSize: Int): Long {
    var bytesCopied: Long = 0
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    // Stops only at end of stream, when read returns -1.
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
    }
    return bytesCopied
}

fun FileInputStream.readAllBytes(): ByteArray {
    val out = ByteArrayOutputStream(Math.max(8192, available()))
    copy(out, bufferSize = 8192)
    return out.toByteArray()
}
