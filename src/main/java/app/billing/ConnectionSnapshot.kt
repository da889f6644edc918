/*
 * Fetches one dedicated node by id through the source's client.
 */
package app.billing

internal class ConnectionSnapshot(
    private val source: RemoteSource,
    private val nodeId: String,
) {
    suspend operator fun invoke() = source.client.getDedicatedNode(nodeId)
}
