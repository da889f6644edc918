/*
 * Binding result whose bindingId and status are both required, non-null strings.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GrowthAcceptanceBindingResponseDto(
    val bindingId: String,
    val status: String,
)
