/*
 * Serializable server location for display, with every text field nullable and defaulting to null.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerDisplayLocation(
    val countryCode: String? = null,
    val city: String? = null,
    val cityLocalized: String? = null,
    val precision: String? = null,
    val primaryText: String? = null,
)
