/*
 * Serializable device reference with one optional id that defaults to null.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClientDeviceDto(
    val id: String? = null,
)
