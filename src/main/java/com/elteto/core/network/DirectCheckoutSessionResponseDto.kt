/*
 * Session reply; every field defaults to null, so a body missing any key still decodes.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DirectCheckoutSessionResponseDto(
    val url: String? = null,
    @SerialName("session_id") val sessionId: String? = null,
    val status: String? = null,
)
