/*
 * Keeps a recovery grant's raw JSON beside its parsed optional fields and a mutable list of
 * candidate servers.
 */
package app.model

data class BoostRecoveryAuthorization(
    val rawJson: String,
    val grantId: String?,
    val leaseId: String?,
    val connectionGeneration: Long?,
    val expiresAtMillis: Long?,
    val candidates: kotlin.collections.ArrayList<BoostRecoveryCandidate>,
)
