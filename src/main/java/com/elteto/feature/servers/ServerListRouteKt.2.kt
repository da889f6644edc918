package com.elteto.feature.servers

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import com.elteto.core.model.LadderCopy
import com.elteto.core.model.RegionDisplay
import com.elteto.core.model.RegionPresentation
import java.util.Locale

internal val BgCard = Color(0xFF141C2E)

// Overrides the language used by serverText; null falls back to the configuration locale.
private val LocalServerLocale: ProvidableCompositionLocal<Locale?> = compositionLocalOf { null }

// Unlocked rows show their trailing text in a monospace font; locked rows keep the base style.
fun serverRowTrailingStyle(base: TextStyle, locked: Boolean): TextStyle {
    if (locked) return base
    return base.copy(fontFamily = FontFamily.Monospace)
}

@Composable
fun FairUseLockedDialog(onUpgrade: () -> Unit, onUseFreeServers: () -> Unit, onDismiss: () -> Unit) {
    // Back or an outside tap calls onDismiss, which stays separate from choosing the free servers.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("elteto.servers.fair_use_dialog"),
        title = { Text("Your data is almost out") },
        text = { Text("All servers are off right now. Upgrade for unlimited data, or keep using the free servers until your data resets.") },
        confirmButton = {
            TextButton(
                onUpgrade,
                Modifier.testTag("elteto.servers.fair_use_upgrade"),
            ) { Text("Upgrade") }
        },
        dismissButton = {
            TextButton(
                onUseFreeServers,
                Modifier.testTag("elteto.servers.fair_use_free"),
            ) { Text("Use free servers") }
        },
        containerColor = BgCard
    )
}

/**
 * Argument order must match serverText's parameters, since all five are plain strings.
 */
@Composable
internal fun ladderText(copy: LadderCopy): String =
    serverText(copy.en, copy.ar, copy.zh, copy.fa, copy.tr)

@Composable
internal fun serverText(
    english: String,
    arabic: String,
    chinese: String,
    persian: String,
    turkish: String,
): String {
    // A non-null LocalServerLocale wins; otherwise only the first configured locale is used, never
    // later preferences.
    val locale = LocalServerLocale.current
        ?: LocalConfiguration.current.locales[0]
    // Matching uses only the language code, so every Chinese script and region gets the chinese
    // text, and any unlisted language falls back to english.
    return when (locale.language) {
        Locale.CHINESE.language -> chinese
        Locale("fa").language -> persian
        "tr" -> turkish
        Locale("ar").language -> arabic
        else -> english
    }
}

@Composable
fun rememberServerRegion(regionId: String?): RegionDisplay {
    val locale = LocalServerLocale.current ?: LocalConfiguration.current.locales[0]
    // Keyed on both region and locale, so the flag glyph check reruns only when either of them
    // changes.
    return remember(regionId, locale) {
        RegionPresentation.of(regionId, locale) { flag ->
            ServerFlagGlyphCache.hasGlyph(flag)
        }
    }
}

// True when the list sits exactly at the start of one of the header items, so it should scroll back to the top.
fun serverListShouldReturnToTop(
    firstVisibleIndex: Int,
    firstVisibleOffset: Int,
    headerItemCount: Int,
    highlighting: Boolean,
): Boolean =
    !highlighting && firstVisibleOffset == 0 && firstVisibleIndex in 1..headerItemCount
