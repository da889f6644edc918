package app.main

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Formats a byte count using the number symbols of [locale].
 *
 * Produces human-readable strings in SI units (1 KB = 1000 bytes) with locale-specific
 * decimal separators, e.g.:
 * - `de_DE`: "17,0 KB" (comma separator)
 * - `en_US`: "17.0 KB" (period separator)
 *
 * Below 1 KB whole bytes are shown (zero or negative counts give "0 B"), KB and MB show
 * one decimal, GB shows two decimals.
 */
fun formatByteSize(bytes: Long, locale: Locale): String {
    val symbols = DecimalFormatSymbols.getInstance(locale)
    return when {
        // Zero and negative counts still go through the formatter, so the digit follows the locale
        // symbols.
        bytes <= 0 -> "${DecimalFormat("0", symbols).format(0L)} B"
        bytes < 1_000.0 -> "${DecimalFormat("0", symbols).format(bytes)} B"
        // Thresholds are checked before rounding: 17_000 gives "17.0 KB", but 999_999 gives
        // "1000.0 KB" rather than "1.0 MB".
        bytes < 1_000_000.0 -> "${DecimalFormat("0.0", symbols).format(bytes / 1_000.0)} KB"
        bytes < 1_000_000_000.0 -> "${DecimalFormat("0.0", symbols).format(bytes / 1_000_000.0)} MB"
        else -> "${DecimalFormat("0.00", symbols).format(bytes / 1_000_000_000.0)} GB"
    }
}
