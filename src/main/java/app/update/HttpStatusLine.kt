/*
 * Packs two floats into one Long as raw bits and halves both halves of such a packed size. It also
 * parses an HTTP or ICY status line into protocol, code and message, throwing ProtocolException
 * for any malformed shape.
 */
package app.update

import app.common.ConnectionState
import app.http.Protocol
import java.net.ProtocolException

fun packFloats(first: Float, second: Float): Long {
    val high = first.toRawBits().toLong()
    // The mask drops the sign extension of the second value, so a negative float such as -1.0f
    // cannot overwrite the high 32 bits.
    return (second.toRawBits().toLong() and 0xffffffffL) or (high shl 32)
}

fun centerOf(size: Long): Long {
    // 9205357640488583168 is the packed pair (NaN, NaN)
    if (size == 9205357640488583168L) {
        throw IllegalStateException("Size is unspecified")
    }
    // Each half is unpacked from its raw bits and divided by two.
    return Offsets.pack(
        Float.fromBits((size shr 32).toInt()) / 2.0f,
        Float.fromBits((size and 0xffffffffL).toInt()) / 2.0f
    )
}

fun parseStatusLine(statusLine: String): ConnectionState {
    // H T T P / 1 . 1   2 0 0   T e m p o r a r y   R e d i r e c t
    // 0 1 2 3 4 5 6 7 8 9 10 11 12
    var codeStart: Int
    val protocol: Protocol

    // For "HTTP/1.1 200 OK": the character at index 7 is '1', giving HTTP_1_1; the code is "200"
    // from index 9; the space is at index 12; the message is "OK".
    if (statusLine.startsWith("HTTP/1.")) {
        if (statusLine.length < 9 || statusLine[8] != ' ') throw ProtocolException("Unexpected status line: $statusLine")
        protocol = when (statusLine[7]) {
            '0' -> Protocol.HTTP_1_0
            '1' -> Protocol.HTTP_1_1
            else -> throw ProtocolException("Unexpected status line: $statusLine")
        }
        codeStart = 9
    } else if (statusLine.startsWith("ICY ")) {
        protocol = Protocol.HTTP_1_0
        codeStart = 4
    } else {
        throw ProtocolException("Unexpected status line: $statusLine")
    }
    // At least three characters must remain for the status code.
    if (statusLine.length < codeStart + 3) throw ProtocolException("Unexpected status line: $statusLine")

    val code: Int
    val message: String

    try {
        val codeString: String = statusLine.substring(codeStart, codeStart + 3)
        code = codeString.toInt()
    } catch (e: NumberFormatException) {
        throw ProtocolException("Unexpected status line: $statusLine")
    }

    // A line ending right after the three digits is valid and yields an empty message; any extra
    // text must be separated by a space.
    if (statusLine.length > codeStart + 3) {
        if (statusLine[codeStart + 3] != ' ') throw ProtocolException("Unexpected status line: $statusLine")
        message = statusLine.substring(codeStart + 4)
    } else {
        message = ""
    }

    return ConnectionState(protocol, code, message)
}
