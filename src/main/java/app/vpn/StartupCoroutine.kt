/*
 * Starts the controller by running its recovery block with requestedState set to true.
 */
package app.vpn

class StartupCoroutine(
    private val owner: DefaultVpnController,
) {
    suspend fun run() {
        owner.applyRecoveryBlock(requestedState = true)
    }
}
