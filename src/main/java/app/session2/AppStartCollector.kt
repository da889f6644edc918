/*
 * Reads networkOnline from the container's network monitor and passes it, with a
 * NetworkOnlineHandler, to X6.Y_2.g; scope goes unused.
 */
package app.session2

import com.elteto.app.EltetoApplication
import kotlinx.coroutines.CoroutineScope

class AppStartCollector(val application: EltetoApplication) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val networkOnline = application.container.networkMonitor.networkOnline
        X6.Y_2.g(networkOnline, NetworkOnlineHandler(application, null))
    }
}
