/*
 * Binds a disconnect report to a suspending function so it can be called later without arguments.
 */
package app.session2

import app.model.PendingTrafficDisconnectReport

class DelegatingInvocation<R>(
    private val delegate: suspend (PendingTrafficDisconnectReport) -> R,
    private val argument: PendingTrafficDisconnectReport
) {
    suspend operator fun invoke(): R = delegate.invoke(argument)
}
