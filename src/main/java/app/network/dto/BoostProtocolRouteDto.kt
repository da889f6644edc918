/*
 * Wire shape for a route pair; either endpoint may be missing.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BoostProtocolRouteDto(
    val from: String? = null,
    val to: String? = null,
)
