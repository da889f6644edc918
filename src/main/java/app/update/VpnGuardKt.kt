package app.update

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import app.session2.UpdateInstaller

/**
 * Remembers an [UpdateInstaller] bound to the application context. The installer always calls
 * the latest [isVpnConnected] and [disconnectVpn] callbacks and is notified when it leaves the
 * composition.
 */
@Composable
internal fun rememberVpnGuard(
    isVpnConnected: () -> Boolean,
    disconnectVpn: () -> Unit,
): UpdateInstaller {
    val controller = LocalContext.current.applicationContext
    val isVpnLatest = rememberUpdatedState(isVpnConnected)
    val disconnectLatest = rememberUpdatedState(disconnectVpn)
    // Keyed on the application context, so the installer is normally built once. Its lambdas read
    // the latest callbacks on every call, so new callbacks need no rebuild.
    val installer = remember(controller) {
        UpdateInstaller(
            appContext = controller,
            isVpnConnected = { isVpnLatest.value() },
            disconnectVpn = { disconnectLatest.value() },
        )
    }
    // Runs when the guard leaves composition or the installer is replaced.
    DisposableEffect(installer) {
        onDispose { installer.onHostDispose() }
    }
    return installer
}
