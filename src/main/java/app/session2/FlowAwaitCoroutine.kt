/*
 * Suspends until the app preference flow emits, then returns that value.
 */
package app.session2

import kotlinx.coroutines.flow.first

class FlowAwaitCoroutine(
    private val owner: AppContainer,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = owner.appPreferences.preferenceFlow.first()
}
