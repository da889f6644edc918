/*
 * Holds optional boost-prompt counts and timing values; any field missing from the input decodes
 * as null.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BoostPromptsDto(
    val shown: Int? = null,
    val max: Int? = null,
    val minIntervalSec: Long? = null,
    val lastShownAt: String? = null,
    val nextAllowedAt: String? = null,
    val allowed: Boolean? = null
)
