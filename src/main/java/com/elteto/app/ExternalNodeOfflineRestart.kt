/*
 * Waits briefly, then starts the selected server connection again.
 */
package com.elteto.app

import kotlinx.coroutines.delay

internal suspend fun ConnectionSessionCoordinator.restartAfterExternalNodeOffline() {
    delay(250)
    startSelectedServerConnection(false)
}
