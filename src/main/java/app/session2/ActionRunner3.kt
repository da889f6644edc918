/*
 * Runs one of seven behaviours, picked by an integer code fixed at construction, against three
 * value holders: flag resets, a counter bump, or a hand-off to beginAuthFlow or
 * incrementCounterAndShowAccount. Codes 1–3 pass the holders in a different order than codes 5–6,
 * so a holder's constructor name does not describe its role in every branch.
 */
package app.session2

import app.auth2.AuthMode
import app.main.beginAuthFlow
import app.main.incrementCounterAndShowAccount

internal class ActionRunner3(
    private val loadingState: u0.V_2<Any?>,
    private val pendingState: u0.V_2<Any?>,
    private val destinationState: u0.V_2<Any?>,
    private val action: Int,
) : () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> {
                loadingState.value = false
                // Throws if the value is not a non-null Boolean. Clearing it after setting
                // RouteDone means a repeated call does not set RouteDone again.
                if (pendingState.value as Boolean) {
                    destinationState.value = RouteDone
                    pendingState.value = false
                }
            }
            1 -> if (loadingState.value == RouteAuthPending) beginAuthFlow(pendingState, destinationState, loadingState, AuthMode.LOGIN, RouteAuthPending)
            2 -> if (loadingState.value == RouteAuthPending) beginAuthFlow(pendingState, destinationState, loadingState, AuthMode.LINK, RouteAuthPending)
            3 -> if (loadingState.value == RouteAuthPending) incrementCounterAndShowAccount(pendingState, destinationState)
            4 -> {
                loadingState.value = null
                pendingState.value = AccountState2.HOME
                // The value must be a Number, so 4 becomes 5.
                destinationState.value = (destinationState.value as Number).toInt() + 1
            }
            5 -> beginAuthFlow(loadingState, pendingState, destinationState, AuthMode.LOGIN, RouteAuthPending)
            6 -> beginAuthFlow(loadingState, pendingState, destinationState, AuthMode.LINK, RouteAuthPending)
            else -> {
                loadingState.value = false
                if (pendingState.value as Boolean) {
                    destinationState.value = RouteDone
                    pendingState.value = false
                }
            }
        }
    }
}
