/*
 * Lays out the required-update screen as one column whose children are spaced 24dp apart. The
 * callers' callbacks are passed straight to the buttons, and the state holder is read only while
 * an update is in progress. Each button carries a test tag so that UI tests can find it.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import common.UpdateGateDetails
import common.UpdateProgress
import common.screenBackground
import common.screenBrush
import theme.AppColors

/**
 * Full-screen gate shown when an update is required: a localized title and the update details,
 * then either the progress panel or an open button, an optional disconnect button and a retry button.
 */
@Composable
fun UpdateScreen(
    update: AppUpdateGate,
    isUpdating: Boolean,
    state: StateHolder?,
    onOpen: () -> Unit,
    onDisconnect: (() -> Unit)?,
    onRetry: () -> Unit,
    message: String,
) {
    // The inset padding comes before the background, so the background is drawn inside the window
    // insets, and the 24dp content padding is applied inside that background.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.k)
            .screenBackground(screenBrush())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.G,
    ) {
        // The five title variants go to Localization.text, which returns the one to show.
        Text(
            text = Localization.text(
                "Update Required",
                "\u0627\u0644\u062a\u062d\u062f\u064a\u062b \u0645\u0637\u0644\u0648\u0628",
                "\u9700\u8981\u066f4\u65b0".let { "\u9700\u8981\u66f4\u65b0" },
                "\u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0627\u0644\u0632\u0627\u0645\u06cc",
                "G\u00fcncelleme Gerekli",
            ),
            color = AppColors.heading,
            style = MaterialTheme.typography.e,
        )
        UpdateGateDetails(update)

        if (isUpdating) {
            // Callers must pass a non-null state whenever isUpdating is true, or this throws a
            // NullPointerException.
            val holder = state!!
            // The progress panel replaces the open button, so the two never appear together.
            UpdateProgress(
                holder.status,
                holder.primaryAction,
                holder.onStart,
                holder.secondaryAction,
                holder.onCancel,
            )
        } else {
            Button(
                onClick = onOpen,
                modifier = Modifier.fillMaxWidth().testTag("elteto.update.open"),
            ) {
                Text(message)
            }
        }

        // A null onDisconnect drops the disconnect button entirely.
        if (onDisconnect != null) {
            r0.W_2.f(
                onDisconnect,
                Modifier.fillMaxWidth().testTag("elteto.update.disconnect"),
                content = UpdateButtonLabels.disconnect,
            )
        }

        // The retry button is shown in every state.
        r0.W_2.f(
            onRetry,
            Modifier.fillMaxWidth().testTag("elteto.update.retry"),
            content = UpdateButtonLabels.retry,
        )
    }
}
