/*
 * Kotlinx-serializable request record with required id and status strings, plus two nullable
 * strings defaulting to null.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DiagnosticsRequest(
    val id: String,
    val status: String,
    val verboseUntil: String? = null,
    val expiresAt: String? = null
)
