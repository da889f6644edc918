/*
 * Pairs a navigation route with the route used for going back.
 */
package app.session2

import app.session2.NavigationRoute

data class TransientRoutePresentation(
    val route: NavigationRoute,
    val backRoute: NavigationRoute
)
