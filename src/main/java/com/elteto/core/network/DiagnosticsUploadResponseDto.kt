/*
 * Reply to a diagnostics upload; a missing code or expires_at decodes as null.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DiagnosticsUploadResponseDto(
    val code: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
)
