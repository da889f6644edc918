/*
 * Performs the server step. When neither the update flag nor the guest flag is set, it requires
 * ONLINE status and acquires a server instance; otherwise it returns an empty RouteSuccess.
 */
package app.bootstrap

import net.alletec.RouteSuccess
import kotlin.jvm.internal.Ref

class OnlineCheckTask(
    private val updateRequired: Ref.BooleanRef,
    private val guestFlag: Ref.BooleanRef,
    private val controller: BootstrapViewModel,
) {
    suspend fun run(): Any? {
        if (!updateRequired.element && !guestFlag.element) {
            val value = controller.dependencies.networkState.value
            if (value != ConnectivityStatus.ONLINE) {
                throw BootstrapStateException(value)
            }
            return controller.dependencies.serverRepository.acquireInstance()
        }
        return RouteSuccess(emptyList())
    }
}
