/*
 * Serializable request of three required strings, written under their Kotlin property names.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateDedicatedNodeRequestDto(
    val regionId: String,
    val idempotencyKey: String,
    val protocol: String,
) {
    public companion object
}
