package app.session2

import app.update.RoutePlanOutcome

/**
 * Loads the route plan through [container] and rethrows its failure.
 */
internal class ServiceCallLambda(
    private val container: TunnelController
) {
    /**
     * On success nothing is returned, and on failure the loader's throwable reaches the caller
     * unchanged.
     */
    suspend operator fun invoke() {
        when (val result = container.client.routePlans.load()) {
            is RoutePlanOutcome.Failure -> throw result.throwable
            is RoutePlanOutcome.Success -> Unit
        }
    }
}
