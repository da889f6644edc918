/*
 * Serializable record of boost first experience eligibility; each field defaults to null when its
 * key is absent from the payload.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoostFirstExperienceDto(
    @SerialName("eligible") val eligible: Boolean? = null,
    @SerialName("reason") val reason: String? = null,
    @SerialName("duration_sec") val durationSec: Long? = null,
    @SerialName("auto_activate") val autoActivate: Boolean? = null,
)
