/*
 * Turns a raw country code into a RegionDisplay. The code is trimmed and upper-cased, then
 * rejected unless it is two ASCII letters listed by Locale.getISOCountries and is not XX. A valid
 * code is named in the caller's locale and turned into a flag made of regional indicator code
 * points. Every rejection returns the globe glyph, a localized unknown label and known = false.
 */
package com.elteto.core.model

import java.util.Locale

/**
 * Renders locale-aware country names and flags from ISO-3166 alpha-2 codes.
 */
object RegionPresentation {
    private const val REGIONAL_INDICATOR_A = 0x1F1E6

    /** Globe glyph used when the code is missing, unknown or reserved. */
    const val GLOBE = "\uD83C\uDF10"

    /**
     * Built on first use and reused for every later call.
     */
    private val isoCountries: Set<String> by lazy {
        Locale.getISOCountries().toSet()
    }

    fun of(
        countryCode: String?,
        locale: Locale,
        hasGlyph: (String) -> Boolean,
    ): RegionDisplay {
        // A null code becomes empty and so fails the length check, while " de " becomes DE.
        val code = countryCode?.trim()?.uppercase(Locale.ROOT).orEmpty()
        if (code.length != 2 || code.any { it !in 'A'..'Z' }) {
            return RegionDisplay(
                flag = GLOBE,
                name = unknownRegion(locale),
                known = false,
            )
        }
        if (code == "XX" || code !in isoCountries) {
            return RegionDisplay(
                flag = GLOBE,
                name = unknownRegion(locale),
                known = false,
            )
        }

        // A blank name, or one that merely echoes the code, means the JDK has no name for it in
        // this locale, so the region counts as unknown.
        val name = Locale("", code).getDisplayCountry(locale)
            .takeIf { it.isNotBlank() && it != code }
            ?: return RegionDisplay(
                flag = GLOBE,
                name = unknownRegion(locale),
                known = false,
            )

        val flagEmoji = buildString {
            code.forEach { ch ->
                val base = REGIONAL_INDICATOR_A + (ch - 'A')
                appendCodePoint(base)
            }
        }
        // The region stays known even when the device cannot draw the flag and the globe is shown
        // instead.
        val flag = if (hasGlyph(flagEmoji)) flagEmoji else GLOBE
        return RegionDisplay(flag = flag, name = name, known = true)
    }

    /** Neutral label when the country code is missing or not a known ISO region. */
    fun unknownRegion(locale: Locale): String = when (locale.language) {
        "fa" -> "منطقه نامشخص"
        "ar" -> "منطقة غير معروفة"
        "tr" -> "Bilinmeyen bölge"
        "zh" -> "未知地区"
        else -> "Unknown region"
    }
}
