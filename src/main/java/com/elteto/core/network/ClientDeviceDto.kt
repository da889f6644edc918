/*
 * Serializable device payload whose only field, id, may be absent and defaults to null.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ClientDeviceDto(
    val id: String? = null,
)
