/*
 * Forwards an external route to the container's route store, suspending until it returns.
 */
package com.elteto.app

internal suspend fun handleExternalRoute(
    container: AppContainer,
    route: AppExternalRoute,
) {
    container.appExternalRouteStore.handleRoute(route)
}
