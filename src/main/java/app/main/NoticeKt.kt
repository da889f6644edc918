/*
 * Compose pieces for the network failure notice. One is a full-width surface that hands the
 * notice, context and callbacks to NetworkNoticeContent. The other is a send-logs button tied to
 * the current traffic session.
 */
package app.main

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import app.session2.LocalTrafficSession
import app.session2.NetworkFailureNotice
import app.session2.NetworkNoticeContent
import app.session2.SendLogsLabel
import app.theme.AppColors

@Composable
fun showNetworkErrorNotice(
    notice: NetworkFailureNotice,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    retryTag: String = "elteto.network.retry",
) {
    val context = LocalContext.current
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.network.notice"),
        color = AppColors.surface,
    ) {
        NetworkNoticeContent(notice, context, onRetry, retryTag, onDismiss)
    }
}

@Composable
fun showSendLogsButton() {
    // Renders nothing when LocalTrafficSession provides no session, or while its canConnect flow
    // holds false. The button appears on recomposition once the value flips to true.
    val session = LocalTrafficSession.current ?: return
    val canSend by session.canConnect.collectAsState()
    if (!canSend) return
    // Keyed on session, so the click lambda is rebuilt only when the session instance changes.
    val onClick = remember(session) { { session.sendLogs() } }
    TextButton(
        onClick = onClick,
        modifier = Modifier.testTag("elteto.network.send_logs"),
    ) {
        SendLogsLabel()
    }
}
