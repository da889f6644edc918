/*
 * Decodes the binding reply, mapping JSON key binding_id to bindingId and reading status as is.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GrowthAcceptanceBindingResponseDto(
    @SerialName("binding_id") val bindingId: String,
    val status: String,
)
