/*
 * Small Android helpers: an index bound check, display metrics and version code accessors, a
 * bitmap validity test, and encoding of a valid bitmap into a base64 data URI. encodeToDataUri
 * picks the WEBP format for the running API level and passes it with quality 30 to getDataUri,
 * which writes the URI prefix and then the compressed bytes into one buffer.
 */
package app.update

import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.os.Build
import android.util.Base64OutputStream
import android.util.DisplayMetrics
import java.io.ByteArrayOutputStream

/**
 * Allows toIndex equal to size, as for an exclusive end bound; only a larger value throws.
 */
fun checkRange(toIndex: Int, size: Int) {
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}

val Context.displayMetrics get(): DisplayMetrics = resources.displayMetrics

fun Bitmap.isValid(): Boolean = !isRecycled && width > 0 && height > 0

/**
 * On API 28 and later reads the long version code; earlier releases widen the int field.
 */
val PackageInfo.versionCode: Long
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode else versionCode.toLong()

/**
 * Renders a [Bitmap] as a `data:image/...;base64,...` URI, or null if the bitmap is invalid.
 */
fun Bitmap.encodeToDataUri(): String? {
    if (!isValid()) return null
    val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        Bitmap.CompressFormat.WEBP_LOSSY
    } else {
        @Suppress("DEPRECATION") Bitmap.CompressFormat.WEBP
    }
    return getDataUri(format, compressionQuality = 30)
}

private fun Bitmap.getDataUri(format: Bitmap.CompressFormat, compressionQuality: Int): String? {
    if (!isValid()) return null
    val webpLossy: Bitmap.CompressFormat
    val webpLossless: Bitmap.CompressFormat
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        webpLossy = Bitmap.CompressFormat.WEBP_LOSSY
        webpLossless = Bitmap.CompressFormat.WEBP_LOSSLESS
    } else {
        @Suppress("DEPRECATION") run {
            webpLossy = Bitmap.CompressFormat.WEBP
            webpLossless = Bitmap.CompressFormat.WEBP
        }
    }
    // Every WEBP constant yields webp on any API level, and any format not matched falls back to
    // the jpeg label.
    val imageType = when (format) {
        Bitmap.CompressFormat.JPEG -> "jpeg"
        Bitmap.CompressFormat.PNG -> "png"
        Bitmap.CompressFormat.WEBP -> "webp"
        else -> when (format) {
            webpLossy, webpLossless -> "webp"
            else -> "jpeg"
        }
    }
    // Sized as one byte per twelve pixels with a floor of 4096, so 1200x800 gives 80000; the
    // product is formed in Long before dividing.
    val capacity = maxOf(4096L, width.toLong() * height / 12).toInt()
    ByteArrayOutputStream(capacity).use { buf ->
        buf.write("data:image/$imageType;base64,".toByteArray(Charsets.UTF_8))
        // NO_CLOSE keeps the underlying buffer open when the Base64 stream is closed.
        Base64OutputStream(buf, android.util.Base64.NO_CLOSE).use { b64 ->
            compress(format, compressionQuality, b64)
        }
        // Reached only after the inner use block closes the Base64 stream, which flushes its final
        // bytes; the prefix and the base64 text are both ASCII.
        return buf.toString("US-ASCII")
    }
}
