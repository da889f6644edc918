/*
 * Loads the subscription by returning whatever sessionConnectorAlias.load() returns.
 */
package app.session2

class LoadSubscriptionCoroutine(
    private val appContainer: AppContainer
) {
    suspend operator fun invoke() = appContainer.sessionConnectorAlias.load()
}
