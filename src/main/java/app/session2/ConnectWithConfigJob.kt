/*
 * Connects to the server carried by an Analytics request through connectWithDefaults, passing the
 * request's operator name and this job's tag.
 */
package app.session2

import app.model.GroupedServer
import kotlinx.coroutines.CoroutineScope

class ConnectWithConfigJob(
    private val viewModel: VpnViewModel,
    private val request: Analytics,
    private val tag: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val request = request
        // Both casts throw ClassCastException unless server is a GroupedServer and operatorName is
        // a non-null String.
        val config = request.server as GroupedServer
        VpnViewModel.connectWithDefaults(
            viewModel,
            config,
            request.operatorName as String,
            tag,
            true,
            0,
            null,
        )
    }
}
