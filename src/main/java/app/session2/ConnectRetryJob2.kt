/*
 * Wraps one connectWithDefaults call with a stored server, tag and node ID, so it can run later as
 * a suspend job.
 */
package app.session2

import app.model.GroupedServer

internal class ConnectRetryJob2(private val client: TunnelController, private val network: GroupedServer, private val tag: String, private val nodeId: String) {
    suspend fun run() {
        client.connectWithDefaults(network, tag, nodeId)
    }
}
