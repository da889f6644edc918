/*
 * Renders a network failure notice as a full-width card whose action buttons wrap across lines. It
 * also provides the diagnostics-upload button. NetworkNoticeCard reads the Android Context once
 * and passes it, with the notice and both callbacks, through NetworkNoticeCardContent into
 * NetworkNoticeCardFlowContent, which emits the buttons inside a FlowRow. SendDiagnosticsButton is
 * called from that flow content. It draws only when LocalDiagnosticsUpload supplies a controller
 * whose enabled flow holds true.
 */
package com.elteto.app

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.elteto.core.data.DiagnosticsTrigger
import com.elteto.core.designsystem.EltetoColors

/**
 * Full-width card shown for a network failure notice. The available actions depend on
 * the notice code; all labels are localized via [localizedString].
 */
@Composable
fun NetworkNoticeCard(
    notice: NetworkFailureNotice,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    retryTag: String = "elteto.network.retry",
) {
    // Context is read here, during composition, because the click handlers that start settings
    // activities run outside composition and cannot read LocalContext themselves.
    val context = LocalContext.current
    // The fixed test tag lets UI tests find the card, while the retry tag is a parameter so each
    // caller can choose its own.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.network.notice"),
        color = EltetoColors.BgCard,
    ) {
        NetworkNoticeCardContent(
            notice = notice,
            context = context,
            onRetry = onRetry,
            retryTag = retryTag,
            onDismiss = onDismiss,
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun NetworkNoticeCardContent(
    notice: NetworkFailureNotice,
    context: Context,
    onRetry: () -> Unit,
    retryTag: String,
    onDismiss: () -> Unit,
) {
    Column {
        // FlowRow moves buttons onto a new row when they do not fit the card width. The
        // flow-content object is built and then invoked with this FlowRowScope, so its buttons
        // become children of this row.
        FlowRow {
            NetworkNoticeCardFlowContent(
                notice = notice,
                context = context,
                onRetry = onRetry,
                retryTag = retryTag,
                onDismiss = onDismiss,
            )(this)
        }
    }
}

@Composable
fun SendDiagnosticsButton() {
    // Hidden when no diagnostics controller is provided or uploads are disabled.
    val controller = LocalDiagnosticsUpload.current ?: return
    // Collecting the flow as state recomposes this button whenever uploads are switched on or off,
    // so it appears or disappears without the card being rebuilt.
    val enabled by controller.enabled.collectAsState()
    if (!enabled) return
    // The click lambda is remembered per controller so it stays the same object across
    // recompositions, and it passes ERROR_PAGE as the trigger.
    TextButton(
        onClick = remember(controller) { { controller.open(DiagnosticsTrigger.ERROR_PAGE) } },
        modifier = Modifier.testTag("elteto.network.send_logs"),
    ) {
        Text(
            localizedString(
                "Send diagnostics",
                "إرسال التشخيص",
                "发送诊断",
                "عمومی تشخیص",
                "Tanılama gönder",
            ),
        )
    }
}
