/*
 * Tells the connection coordinator that the servers page was entered.
 */
package com.elteto.app

internal suspend fun onServersTabEntered(container: AppContainer) {
    container.connectionSessionCoordinator.onForegroundOrPageEntered(
        "servers",
    )
}
