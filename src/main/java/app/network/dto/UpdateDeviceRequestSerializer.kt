/*
 * Serializable request body with a single required name field.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateDeviceRequest2(
    val name: String,
)
