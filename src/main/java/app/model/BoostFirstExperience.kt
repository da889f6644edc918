/*
 * Serializable boost eligibility record whose fields all default, so absent keys decode.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class BoostFirstExperience(
    val eligible: Boolean = false,
    val reason: String? = null,
    val durationSec: Long? = null,
    val autoActivate: Boolean = false,
)
