/*
 * Collects direct plans reload requests with the collector from X6.p_2(2, config).
 */
package app.session2

import app.proxy.nodes.ConnectConfig

internal class StartCollector(private val config: ConnectConfig) {
    suspend fun run() {
        config.nodes.directPlansReloadRequests.collect(X6.p_2(2, config))
    }
}
