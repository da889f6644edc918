/*
 * Consumes a pending token by redirecting the route. Unless the app is launching, loading or
 * onboarding, authenticated sessions go to the token route and others go to login, and then the
 * token is cleared.
 */
package app.session2

import androidx.compose.runtime.MutableState
import app.auth2.AuthMode
import app.model.AccountSource
import app.model.Authenticated

class RouteStateUpdater(
    private val tokenState: MutableState<String?>,
    private val currentRoute: MutableState<Route>,
    private val currentBackRoute: MutableState<Route>,
    private val sessionState: MutableState<AccountSource>,
) {
    suspend operator fun invoke() {
        val token = tokenState.value ?: return
        val newRoute = currentRoute.value
        var currentBackRoute = currentBackRoute.value
        val sessionSource = sessionState.value

        val presentation = when (newRoute) {
            LaunchRoute, LoadingRoute, OnboardingRoute -> null
            else -> {
                // Auth and token routes keep the existing back route, so the back target never
                // points at another transient screen; any other route becomes the back target.
                currentBackRoute = when (newRoute) {
                    LaunchRoute, LoadingRoute,
                    OnboardingRoute -> HomeRoute

                    is AuthRoute,
                    is TokenRoute -> currentBackRoute
                    else -> newRoute
                }
                val fallbackRoute = when (sessionSource) {
                    is Authenticated -> TokenRoute(token)
                    else -> AuthRoute(AuthMode.LOGIN, token = token)
                }

                TransientRoutePresentation(fallbackRoute, currentBackRoute)
            }
        } ?: return

        this.currentBackRoute.value = presentation.backRoute
        currentRoute.value = presentation.route
        // Clearing the token makes later calls return at once.
        tokenState.value = null
    }
}
