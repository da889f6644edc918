/*
 * Builds a network notice from the error code and theme, always flagged as an initial app launch,
 * then shows it.
 */
package app.session2

import androidx.compose.runtime.Composable

/**
 * Network error dialog.
 */
@Composable
fun ErrorDialog(
    theme: NoticeTheme,
    errorCode: String,
    onDismiss: () -> Unit,
    onRetry: () -> Unit
) {
    val displayError = NetworkNoticeFactory.createNotice(
        errorCode = errorCode,
        theme = theme,
        isInitialAppLaunch = true
    )

    // Dismissing goes through the offline-mode action.
    showNetworkErrorNotice(
        displayError = displayError,
        onRetry = onRetry,
        onOfflineMode = onDismiss
    )
}
