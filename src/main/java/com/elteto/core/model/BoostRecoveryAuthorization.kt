/*
 * Pairs raw JSON text with optional grant, lease, generation and expiry values and a candidate
 * list, and has no Serializable annotation.
 */
package com.elteto.core.model

data class BoostRecoveryAuthorization(
    val rawJson: String,
    val grantId: String?,
    val leaseId: String?,
    val connectionGeneration: Long?,
    val expiresAtMillis: Long?,
    val candidates: List<BoostRecoveryCandidate>,
)
