/*
 * Wraps the coordinator's dismiss call as a no-argument function value for callers.
 */
package com.elteto.app

internal class DismissSessionStopFailedNoticeAction(
    private val coordinator: ConnectionSessionCoordinator,
) : () -> Unit {
    override fun invoke() {
        coordinator.dismissSessionStopFailedNotice()
    }
}
