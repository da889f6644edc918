/*
 * Shows a feedback dialog in Compose. The message, email and attach-logs inputs are kept in
 * saveable state holders. The same holders are passed to both the submit button content and the
 * dialog body, so edits in the body are what the submit content sees. The sending flag comes from
 * the incoming state, and both dismiss paths check it while sending.
 */
package app.update

import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import app.functions.ComposableContent
import app.session2.DialogStateLoading
import app.session2.EventMarker
import app.session2.FeedbackComposable
import app.session2.FeedbackDialogTitle
import app.session2.FeedbackSubmitContent
import app.session2.LoginComposable
import app.theme.Palette

/**
 * The opt-in is needed for testTagsAsResourceId, which exposes the dialog's test tag as a resource
 * id to UI test tools.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun FeedbackDialog(
    state: EventMarker,
    canSend: Boolean,
    onSubmit: ComposableContent,
    onEmail: () -> Unit,
    onDismiss: () -> Unit,
) {
    // rememberSaveable keeps the typed text across recomposition and activity recreation, so a
    // rotation does not clear the form.
    val message = rememberSaveable { mutableStateOf("") }
    val email = rememberSaveable { mutableStateOf("") }
    val attachLogs = rememberSaveable { mutableStateOf(false) }

    // Sending is true only while the caller-supplied state equals DialogStateLoading; every other
    // state leaves the inputs active.
    val isSending = state == DialogStateLoading

    // The dismiss button receives the sending flag as interceptClose, matching the guard on
    // onDismissRequest.
    AlertDialog(
        // the dialog cannot be dismissed while sending
        onDismissRequest = { if (!isSending) onDismiss() },
        confirmButton = {
            FeedbackSubmitContent(
                isSending = isSending,
                onSubmit = onSubmit,
                message = message,
                email = email,
                canSend = canSend,
                attachLogs = attachLogs,
            )
        },
        modifier = Modifier
            .semantics { testTagsAsResourceId = true }
            .testTag("elteto.feedback.dialog"),
        dismissButton = { LoginComposable(dismiss = onDismiss, interceptClose = isSending) },
        title = { FeedbackDialogTitle() },
        text = {
            FeedbackComposable(
                isSending = isSending,
                message = message,
                email = email,
                canSend = canSend,
                status = state,
                onEmail = onEmail,
                attachLogs = attachLogs,
            )
        },
        containerColor = Palette.DialogContainer,
    )
}
