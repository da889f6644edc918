/*
 * Invoking it suspends on the coordinator's bridge-event wait, passing null.
 */
package app.session2

internal class ContinuationWrapper(
    private val coordinator: BoostCoordinator
) {
    suspend operator fun invoke(): BridgeEvent = coordinator.awaitBridgeEvent(null)
}
