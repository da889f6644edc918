/*
 * Completes a rewarded ad inside the connection's mutate block, then hands the session snapshot
 * taken before the call to SnapshotWriter and onMutationApplied.
 */
package app.billing

import app.main.SnapshotWriter
import app.model.GrowthMutationResult

suspend fun checkout(
    holder: MutatorHolder,
    request: String,
): GrowthMutationResult {
    val before = holder.sessionStore.snapshot()
    val result =
        holder.connection.mutate {
            holder.connection.completeRewardedAd(request)
        }
    SnapshotWriter.write(holder.sessionStore, before)
    holder.onMutationApplied(result, before)
    return result
}
