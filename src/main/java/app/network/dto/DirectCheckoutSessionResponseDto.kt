/*
 * Holds a checkout session's url, session id and status, each null when absent.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class DirectCheckoutSessionResponseDto(
    val url: String? = null,
    val sessionId: String? = null,
    val status: String? = null,
)
