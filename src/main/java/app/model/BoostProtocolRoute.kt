/*
 * Serializable pair of from and to strings, both required.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class BoostProtocolRoute(
    val from: String,
    val to: String
)
