/*
 * Renders a transparent, test-tagged surface around StallSwitchPanel and passes both callbacks and
 * the loading flag straight through. It asks to be brought into view once when it enters the
 * composition.
 */
package app.main

import androidx.compose.foundation.layout.c_2
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.session2.StallSwitchPanel
import j6.AppColors

/**
 * Prompt surface offering the switch and disconnect actions; it asks to be brought into
 * view when it enters the composition.
 */
@Composable
fun show(
    onSwitch: () -> Unit,
    onDisconnect: () -> Unit,
    isLoading: Boolean,
) {
    val scrim = remember { BringIntoViewRequester() }
    // The key is the remembered requester, which never changes, so this runs once per entry into
    // the composition and not on recompositions such as an isLoading toggle.
    LaunchedEffect(scrim) { scrim.bringIntoView() }

    // The requester must be attached through this modifier, or bringIntoView has nothing to scroll
    // to.
    Surface(
        modifier = c_2.d(Modifier, 1.0f)
            .bringIntoViewRequester(scrim)
            .testTag("elteto.stall.switch.prompt"),
        color = AppColors.Transparent,
    ) {
        StallSwitchPanel(
            onDisconnect = onDisconnect,
            isLoading = isLoading,
            onSwitch = onSwitch,
        )
    }
}
