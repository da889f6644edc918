/*
 * Serializable record for resuming a boost lease. Only rawRecovery, leaseId, connectionGeneration
 * and leaseNodeId are required, and the optional time fields are elapsed-clock milliseconds.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class BoostRecoveryRecord(
    val rawRecovery: String,
    val grantId: String? = null,
    val leaseId: String,
    val connectionGeneration: Long,
    val leaseNodeId: String,
    val recoveryExpiresAtElapsedMillis: Long? = null,
    val leaseExpiresAtElapsedMillis: Long? = null,
    val activationDeadlineElapsedMillis: Long? = null,
    val candidates: List<VpnNodeConfig> = emptyList(),
    val firstExperience: Boolean = false,
    val leaseExpiryCapElapsedMillis: Long? = null
) {
    /**
     * Returns a copy with only the lease expiry changed; passing null clears it.
     */
    fun withLeaseExpiresAt(expiresAtMillis: Long?): BoostRecoveryRecord =
        copy(leaseExpiresAtElapsedMillis = expiresAtMillis)
}
