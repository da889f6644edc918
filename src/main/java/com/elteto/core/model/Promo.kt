package com.elteto.core.model

import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.time.OffsetDateTime

fun normalizePromoCode(rawCode: String?): String = rawCode
    ?.trim()
    ?.uppercase()
    .orEmpty()

fun normalizePromoInputCode(rawValue: String?): String {
    val value = rawValue.orEmpty().trim()
    if (value.isBlank()) {
        return ""
    }

    // Text that is not a valid URI makes the constructor throw, and runCatching turns that into
    // null. A plain code without a scheme fails the scheme check instead.
    val uri = runCatching { URI(value) }.getOrNull()
    val deepLinkCode =
        uri
            ?.takeIf { it.scheme.equals("elteto", ignoreCase = true) && it.host.equals("promo", ignoreCase = true) }
            ?.queryParameter("code")

    return normalizePromoCode(deepLinkCode ?: value)
}

private fun URI.queryParameter(name: String): String? {
    val query = rawQuery ?: return null
    // The first pair whose key matches, ignoring case, wins. An empty value gives null, so the
    // whole link text is normalized instead.
    return query.split('&')
        .firstOrNull { pair -> pair.substringBefore('=').equals(name, ignoreCase = true) }
        ?.substringAfter('=', "")
        ?.takeIf(String::isNotEmpty)
        ?.let { URLDecoder.decode(it, StandardCharsets.UTF_8) }
}

fun String.toIsoEpochMillisOrNull(): Long? = runCatching {
    OffsetDateTime.parse(this).toInstant().toEpochMilli()
}.getOrNull()

fun inferPromoGrantActiveState(
    effectiveStartsAt: String,
    effectiveEndsAt: String,
    nowMillis: Long = System.currentTimeMillis(),
): Boolean {
    val startsAt = effectiveStartsAt.toIsoEpochMillisOrNull() ?: return false
    val endsAt = effectiveEndsAt.toIsoEpochMillisOrNull() ?: return false
    // The start is inclusive and the end exclusive; an unparseable timestamp means inactive.
    return startsAt <= nowMillis && endsAt > nowMillis
}
