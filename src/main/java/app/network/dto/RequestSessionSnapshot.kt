/*
 * Immutable value grouping a PendingRecovery type, optional token, auth generation and authority
 * id.
 */
package app.network.dto

data class RequestSessionSnapshot(
    val type: PendingRecovery,
    val token: String?,
    val authGeneration: Long,
    val authorityId: String?
)
