/*
 * Formats minor-unit amounts as currency strings and tests whether a URL is HTTPS with a host.
 */
package com.elteto.core.model

import java.math.BigDecimal
import java.net.URI
import java.util.Currency
import java.util.Locale

internal fun formatMinorCurrencyAmount(unitAmount: Long, currencyCode: String): String? {
    if (unitAmount < 0) return null
    val currency = runCatching {
        Currency.getInstance(currencyCode.trim().uppercase(Locale.ROOT))
    }.getOrNull() ?: return null
    val digits = currency.defaultFractionDigits
    if (digits !in 0..6) return null
    // With USD (2 fraction digits), 1999 gives "USD 19.99" and 500 gives "USD 5.00".
    val major = BigDecimal.valueOf(unitAmount).movePointLeft(digits).setScale(digits)
    return "${currency.currencyCode} ${major.toPlainString()}"
}

internal fun isHttpsUrl(value: String?): Boolean {
    // Null input parses as an empty URI with no scheme, so the check returns false.
    val uri = runCatching { URI(value?.trim().orEmpty()) }.getOrNull() ?: return false
    return uri.scheme.equals("https", ignoreCase = true) &&
        !uri.host.isNullOrBlank()
}
