/*
 * All four fields lack defaults and must appear in the input.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PromoActiveStateDto(
    val planName: String,
    val durationDays: Int,
    val activatedAt: String,
    val expiresAt: String,
)
