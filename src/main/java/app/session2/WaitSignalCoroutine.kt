/*
 * Suspends until the communication store's refresh call returns.
 */
package app.session2

class WaitSignalCoroutine(val owner: AppContainer) : suspend () -> Unit {
    override suspend fun invoke() {
        owner.communicationStore.refresh()
    }
}
