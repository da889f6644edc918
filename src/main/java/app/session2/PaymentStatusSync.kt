/*
 * Copies the latest bootstrap state into a shared holder and, only while the route is still Idle,
 * picks the first navigation route from the bootstrap destination.
 */
package app.session2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.bootstrap.AppDestination
import app.bootstrap.BootstrapUiState

internal class PaymentStatusSync(
    private val sourceState: State<BootstrapUiState>,
    private val paymentInfo: MutableState<BootstrapUiState?>,
    private val status: MutableState<NavigationRoute>
) {
    fun sync() {
        paymentInfo.value = sourceState.value
        // Once the route leaves Idle, later syncs refresh paymentInfo but never change the route;
        // a null destination keeps it Idle so a later call can still set it.
        if (status.value == NavigationRoute.Idle) {
            status.value = when (sourceState.value.destination) {
                null -> NavigationRoute.Idle
                AppDestination.HOME -> NavigationRoute.Ready
                AppDestination.ONBOARDING -> NavigationRoute.Done
                AppDestination.PAYMENT -> NavigationRoute.AwaitingLogin
            }
        }
    }
}
