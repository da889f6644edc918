/*
 * Applies a session selection: it activates the dispatchers for the selected user, or deactivates
 * them when no user is set, and then restores the core id if one is present.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope

class ClearSessionCoroutine(val session: SessionSelection, val owner: TunnelController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val user = session.userId
        if (user != null) {
            owner.appContext.dispatchers.activate(user)
        } else {
            owner.appContext.dispatchers.deactivate()
        }
        session.coreId?.let { core ->
            owner.appContext.appContext.restore(core)
        }
    }
}
