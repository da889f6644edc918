/*
 * Calls refresh(true) on the owner's session sync from a suspending invoke.
 */
package app.session2

class AutoConnectCoroutine(private val owner: TunnelController) {
    suspend fun invoke() {
        owner.appContext.sessionSync.refresh(true)
    }
}
