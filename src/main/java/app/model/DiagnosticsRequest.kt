/*
 * Serializable diagnostics request with required id and status and optional timestamp strings.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class DiagnosticsRequest(
    val id: String,
    val status: String,
    val verboseUntil: String? = null,
    val expiresAt: String? = null,
)
