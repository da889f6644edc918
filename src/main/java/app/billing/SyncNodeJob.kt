/*
 * Runs a node lookup through the owner's connection and casts the outcome to GrowthMutationResult.
 * It then writes back the session snapshot taken beforehand and applies the result.
 */
package app.billing

import app.main.SessionWriter
import app.model.GrowthMutationResult

class SyncNodeJob(
    private val owner: StatusRefresher,
    private val nodeId: Long?,
    private val token: String
) {
    suspend fun run(): GrowthMutationResult {
        val sessionSnapshot = owner.sessionHolder.snapshot()
        val result =
            owner.connection.runWrapped(NodeLookupCoroutine(owner.connection, nodeId, token)) as GrowthMutationResult
        // The snapshot is written back before applyResult, which also receives it.
        SessionWriter.write(owner.sessionHolder, sessionSnapshot)
        StatusRefresher.applyResult(owner, result, sessionSnapshot)
        return result
    }
}
