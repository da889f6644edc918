/*
 * Suspends until the remote flags settings flow emits, then returns that first value.
 */
package app.session2

import kotlinx.coroutines.flow.first

internal class FlowCollectCoroutine(
    private val owner: AppContainer,
) {
    suspend fun run(): Any? {
        val store = owner.remoteFlags.settingsFlow
        return store.first()
    }
}
