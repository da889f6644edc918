package app.billing

import app.model.GrowthConnectionChallenge

/**
 * Checks that every challenge field and the consumer id are present and not
 * blank and that the count is at least 2, then submits the request and
 * applies its result to the holder.
 * Returns false when a check fails, true once the result has been applied.
 */
internal class ValidateRequestJob(
    private val request: GrowthConnectionChallenge,
    private val consumerId: String?,
    private val timestamp: Int,
    private val holder: SessionHolder,
) {
    suspend fun run(): Boolean {
        // Null and blank fail alike, and the request is never sent when any check fails.
        val signalId = request.signalId ?: return false
        if (signalId.isBlank()) return false
        val signalNonce = request.realBoostSlotId ?: return false
        if (signalNonce.isBlank()) return false
        val nodeId = request.nodeId ?: return false
        if (nodeId.isBlank()) return false
        val controllerInstanceId = consumerId ?: return false
        if (controllerInstanceId.isBlank()) return false
        // Only values of 2 or more pass; 0 and 1 return false.
        if (timestamp < 2) return false

        // The epoch is taken before submitting and passed to applyResult together with the claimed
        // result.
        val leaseEpoch = holder.leaseGuard.acquire()
        val claimed = holder.gateway.runWrapped(
            CreatePlanRequest(holder.gateway, signalId, signalNonce, nodeId, controllerInstanceId, timestamp)
        )
        l4.k3_2.b(holder.leaseGuard, leaseEpoch)
        SessionHolder.applyResult(holder, claimed, leaseEpoch)
        return true
    }
}
