package app.model

import kotlinx.serialization.Serializable

/**
 * All four fields are required; activatedAt and expiresAt stay unparsed strings.
 */
@Serializable
data class PromoActiveState(
    val planName: String,
    val durationDays: Int,
    val activatedAt: String,
    val expiresAt: String,
)
