/*
 * Passes its key to the growth acceptance flow coordinator's selectAlias.
 */
package app.session2

internal class StoreValueSuspend(
    private val dependencies: AccountDependencies,
    private val key: String
) {
    suspend fun run() {
        dependencies.growthAcceptanceFlowCoordinator.selectAlias(this.key)
    }
}
