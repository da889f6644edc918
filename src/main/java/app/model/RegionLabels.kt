package app.model

/**
 * Local region metadata resolver. Turns a backend country code into a flag
 * emoji plus a localized country name.
 *
 * Fallback rules:
 *  - code missing, blank, not two letters A–Z after trimming and uppercasing,
 *    "XX", not a known ISO country, or without a localized name → flag = 🌐,
 *    label = localized "Unknown region". No crash.
 *  - the flag only renders if [hasGlyph] confirms the current font carries the
 *    regional-indicator pair; otherwise the globe is shown instead.
 */
object RegionLabels {

    private val GLOBE_FALLBACK = "\uD83C\uDF10"  // 🌐

    /**
     * ISO 3166-1 alpha-2 country codes that may get a flag. Lazily built
     * from `Locale.getISOCountries()`.
     */
    private val countryCodes: Set<String> by lazy {
        // Built once, on first use; the hash set makes each lookup constant time.
        java.util.Locale.getISOCountries().toHashSet()
    }

    data class RegionDisplay(
        val flag: String,
        val label: String,
        val flagRenderable: Boolean
    )

    /**
     * Resolve [cc] (raw country code from backend, may be null/blank/lowercase)
     * into flag emoji + user-facing region name.
     *
     *  - `locale` drives the country name via
     *    `Locale("", upper).getDisplayCountry(locale)`.
     *  - [hasGlyph] decides whether the flag itself or the globe is shown.
     */
    fun resolve(
        cc: String?,
        locale: java.util.Locale,
        hasGlyph: (String) -> Boolean
    ): RegionDisplay {
        /**
         * Null becomes "", which fails the length check; " us " becomes "US".
         */
        val upper = cc?.trim()?.uppercase().orEmpty()
        /**
         * Needs exactly two letters A–Z, not "XX", and a code in the ISO list; anything else gets
         * the globe and the unknown-region label.
         */
        val eligible = upper.length == 2 &&
            upper.all { it in 'A'..'Z' } &&
            upper != "XX" &&
            upper in countryCodes
        if (!eligible) {
            return RegionDisplay(GLOBE_FALLBACK, unknownRegionName(locale), false)
        }
        val displayName = java.util.Locale("", upper).getDisplayCountry(locale)
        /**
         * getDisplayCountry returns the code itself when it has no name, so a match with upper
         * means no localized name exists.
         */
        if (displayName.isNullOrBlank() || displayName == upper) {
            // No name available for this language — refuse to invent one.
            return RegionDisplay(GLOBE_FALLBACK, unknownRegionName(locale), false)
        }
        // Map each letter to its regional indicator symbol ('A' + 127397 = U+1F1E6).
        val flag = upper.map { String(Character.toChars(it.code + 127397)) }.joinToString("")
        /**
         * Example: "DE" maps to U+1F1E9 U+1F1EA, since 68 + 127397 = 0x1F1E9.
         */
        val renderable = hasGlyph(flag)
        return RegionDisplay(
            flag = if (renderable) flag else GLOBE_FALLBACK,
            label = displayName,
            flagRenderable = renderable
        )
    }

    /**
     * Fallback label used when the country code is missing or malformed.
     * Bundled for a few languages; anything else gets the English text.
     */
    private fun unknownRegionName(locale: java.util.Locale): String = when (locale.language) {
        "fa" -> "منطقه نامشخص"
        "ar" -> "منطقة غير معروفة"
        "tr" -> "Bilinmeyen bölge"
        "zh" -> "未知地区"
        else -> "Unknown region"
    }
}
