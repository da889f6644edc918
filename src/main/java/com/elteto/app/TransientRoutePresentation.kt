/*
 * Pairs a route to present with the back route kept alongside it.
 */
package com.elteto.app

data class TransientRoutePresentation(
    val route: RootRoute,
    val backRoute: RootRoute
)
