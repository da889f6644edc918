package com.elteto.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.RegionDisplay
import com.elteto.core.model.RegionPresentation

/**
 * Localized region display for the current configuration locale, using the flag glyph only when
 * [FlagGlyphCache] reports that it can be rendered.
 */
@Composable
fun rememberRegionDisplay(countryCode: String?): RegionDisplay {
    // Only the first locale in the configuration is used for names.
    val locale = LocalConfiguration.current.locales[0]
    // Keyed on both code and locale, so a locale change rebuilds the display.
    return remember(countryCode, locale) {
        RegionPresentation.of(
            countryCode = countryCode,
            locale = locale,
            hasGlyph = FlagGlyphCache::hasGlyph,
        )
    }
}

/** Prefers the display location's country code before the server's own country field. */
fun GroupedServer.regionCode(): String? =
    display?.location?.countryCode?.takeIf(String::isNotBlank) ?: country.takeIf(String::isNotBlank)
