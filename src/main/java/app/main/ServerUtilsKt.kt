/*
 * Picks a server's region code, preferring the display location's country code over the server's
 * country. It returns null when both are blank. Region labels are resolved for the first
 * configured locale.
 */
package app.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import app.model.GroupedServer
import app.model.RegionDisplay
import app.model.RegionLabels
import app.session2.GlyphLookup

internal fun getServerDisplayName(server: GroupedServer): String? =
    server.display
        ?.location
        ?.countryCode
        ?.takeIf { it.isNotBlank() }
        ?: server.country.takeIf { it.isNotBlank() }

@Composable
internal fun rememberGlyphSupport(regionCode: String): RegionDisplay {
    val locale = LocalConfiguration.current.locales[0]
    // Labels are recomputed only when the region code or that locale changes.
    return remember(regionCode, locale) {
        RegionLabels.resolve(regionCode, locale, GlyphLookup::hasGlyph)
    }
}
