package app.update

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.session2.LadderRetryUi
import app.theme.AppColors
import app.theme.Surface2
import kotlin.jvm.functions.Function0

/**
 * The retry-ladder surface: a full-width card hosting the ladder content for [ui] together with
 * its retry-now, choose-server, disconnect and enable-auto-select actions. Presentation-only.
 */
@Composable
fun RetryLadderContent(
    ui: LadderRetryUi,
    onRetryNow: Function0<Unit>,
    onChooseServer: Function0<Unit>,
    onDisconnect: Function0<Unit>,
    onEnableAutoSelect: Function0<Unit>,
) {
    // The card only adds full-width sizing, the surface color and the "elteto.ladder.retry" tag. It
    // passes [ui] and all four callbacks to RetryLadderBody unchanged.
    Surface2(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.ladder.retry"),
        color = AppColors.surface,
        content = {
            RetryLadderBody(ui, onRetryNow, onChooseServer, onDisconnect, onEnableAutoSelect)
        },
    )
}
