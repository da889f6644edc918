/*
 * Compose UI for the diagnostics consent dialog, whose buttons and body depend on the
 * DiagnosticUploadScreen state passed in. In the Uploading state a progress spinner replaces
 * Cancel, a copy button for the submitted id appears, and the id is shown as selectable text.
 * Callers own every callback; the only thing remembered is the copy button's click action. Test
 * tags, exposed as resource ids, mark the dialog, the copy button and the id text.
 */
package app.update

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import adapters.DeferredAction
import app.session2.DialogStateIdle
import app.session2.DialogStateLoading
import app.session2.DiagnosticUploadScreen
import app.session2.FeedbackFailedState
import app.session2.Uploading
import app.theme.DialogContainerColor

@Composable
internal fun DiagnosticsCopyButton(text: String) {
    val context = LocalContext.current
    // The action is rebuilt only when the context or the text changes; otherwise recompositions
    // reuse the same instance.
    TextButton(
        onClick = remember(context, text) { DeferredAction(context, 21, text) },
        modifier = Modifier.testTag("elteto.diagnostics.copy"),
    ) { Text(strings.relaysDiagnosticsFailureCopy) }
}

/**
 * Diagnostics dialog. Shows nothing for the idle, loading and feedback-failed
 * states; while uploading it cannot be dismissed by back press or outside click.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun DiagnosticsDialog(
    state: DiagnosticUploadScreen,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    onCopy: (() -> Unit)?,
) {
    val dialogState = state
    if (dialogState is DialogStateIdle || dialogState is DialogStateLoading || dialogState is FeedbackFailedState) return
    // This one flag drives both the spinner-or-Cancel choice and whether back press and outside
    // clicks may dismiss.
    val actionsRunning = dialogState is Uploading
    // testTagsAsResourceId makes the test tags inside the dialog visible as resource ids to UI
    // automation.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            FilledTonalButton(onClick = onConfirm) { Text(strings.relaysDiagnosticsConsentButton) }
        },
        modifier = Modifier
            .semantics(mergeDescendants = false) { testTagsAsResourceId = true }
            .testTag("elteto.diagnostics.dialog"),
        dismissButton = {
            Row {
                if (actionsRunning) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        strokeWidth = 2.dp,
                    )
                } else {
                    TextButton(onClick = onDismiss) { Text(strings.uiCancel) }
                }
                // Uploading always offers copying of its submittedId; in other states the extra
                // button appears only when onCopy is given, and it shows the uiNo label.
                if (dialogState is Uploading) {
                    DiagnosticsCopyButton(dialogState.submittedId)
                } else if (onCopy != null) {
                    TextButton(onClick = onCopy) { Text(strings.uiNo) }
                }
            }
        },
        title = { Text(strings.relaysDiagnosticsConsentTitle) },
        text = {
            Column {
                Text(strings.relaysDiagnosticsConsentBody)
                // Render the submitted id so it can be selected and copied.
                (dialogState as? Uploading)?.let { uploading ->
                    SelectionContainer(modifier = Modifier.testTag("elteto.diagnostics.submitted-id")) {
                        Text(uploading.submittedId)
                    }
                }
            }
        },
        containerColor = DialogContainerColor,
        properties = DialogProperties(
            dismissOnBackPress = !actionsRunning,
            dismissOnClickOutside = !actionsRunning,
        ),
    )
}
