/*
 * Applies one of several fixed updates to two Compose states, chosen by the mode given at
 * construction.
 */
package app.session2

import androidx.compose.runtime.MutableState

internal class StateResetAction(
    private val first: MutableState<Any?>,
    private val second: MutableState<Any?>,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                // Modes 0 and 1 do the same thing: both states become false.
                first.value = false
                second.value = false
            }
            1 -> {
                first.value = false
                second.value = false
            }
            2 -> {
                // The cast throws if first holds a non-null value that is not a NavigationRoute.
                second.value = first.value as NavigationRoute?
            }
            3 -> {
                // Second changes only when the route is ServerListRoute; any other route leaves it
                // as it is.
                if (first.value as NavigationRoute? == ServerListRoute) {
                    second.value = MainTab.SERVERS
                }
            }
            else -> {
                // Any mode outside 0 to 3 clears the route and selects the HOME tab.
                first.value = null
                second.value = MainTab.HOME
            }
        }
    }
}
