package app.session2

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Returns the result of [TunnelController.checkTransportAllowed]; if that call fails, falls back to
 * whether the current network type is in [TunnelController.NETWORK_TYPES].
 */
class VipAccessCheck(
    val owner: TunnelController,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return try {
            owner.checkTransportAllowed()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other exception falls back to this network-type check.
            TunnelController.NETWORK_TYPES.contains(owner.appContext.networkTypeProvider.invoke())
        }
    }
}
