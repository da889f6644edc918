/*
 * A suspending extension that retries session recovery by calling retryNow.
 */
package com.elteto.app

import com.elteto.core.auth.SessionRecoveryController

internal suspend fun SessionRecoveryController.retrySessionRecovery() {
    retryNow()
}
