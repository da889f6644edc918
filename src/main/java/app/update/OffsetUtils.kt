package app.update

import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern

object OffsetUtils {
    /**
     * Packs floating-point [x] and [y] coordinates into a single [Long] value.
     *
     * Bit layout: `[high 32 bits: x] [low 32 bits: y]`
     *
     * No NaN validation is performed.
     */
    fun packOffset(x: Float, y: Float): Long {
        val packedX = x.toRawBits().toLong() shl 32
        // The mask is needed because toLong sign-extends. Without it, a negative y would set every
        // high bit and overwrite x.
        val packedY = y.toRawBits().toLong() and 0xFFFFFFFFL
        return packedX or packedY
    }

    /**
     * Returns `true` if neither packed component is infinite or NaN.
     */
    fun isFinite(l: Long): Boolean {
        val xMask = 2139095040
        val yMask = 2147483647L
        val v1 = (l ushr 32).toInt()
        val v3 = (l and yMask).toInt()
        return v1 and xMask < xMask && v3 and xMask < xMask
    }

    /**
     * Returns `true` unless [j], ignoring the sign bits, is the unspecified marker (NaN in both halves).
     */
    fun isSpecified(j: Long): Boolean {
        // This is the exact complement of isUnspecified.
        return (j and 0x7fffffff7fffffffL) != 9205357640488583168L
    }

    /**
     * Returns `true` if [j], ignoring the sign bits, is the unspecified marker (NaN in both halves).
     */
    fun isUnspecified(j: Long): Boolean {
        return (j and 0x7fffffff7fffffffL) == 9205357640488583168L
    }

    /**
     * For example, "Ṅa_b" becomes "na b". Runs of whitespace, ·, #, _ and - collapse to one space,
     * and the ends are trimmed.
     */
    fun normalizeForSearch(value: String): String {
        // 1) Loại dấu (å, é, í, ṅ, ṇ, ...)
        val nfKc = Normalizer.normalize(value, Normalizer.Form.NFKC)
        // NFKC first folds compatibility forms. NFD then splits accented letters into base letters
        // plus combining marks, which the pattern removes.
        val nfd = Normalizer.normalize(nfKc, Normalizer.Form.NFD)
        val withoutMarks = Pattern.compile("\\p{M}+")
            .matcher(nfd)
            .replaceAll("")

        // 2) Chuẩn hóa space + gạch giữa + dấu chấm if cần
        val lower = withoutMarks.lowercase(Locale.ROOT)
            .replace(Pattern.compile("[\\s·#_\\-]+").toRegex(), " ")
        return lower.trim()
    }
}
