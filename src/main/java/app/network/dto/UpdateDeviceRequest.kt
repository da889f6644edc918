/*
 * Serializable payload whose only field is a required, non-null name string.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateDeviceRequest(
    val name: String
)
