/*
 * Data class carrying a single token string and implementing the ApiMarker interface.
 */
package app.network.dto

public data class Renewed(
    val token: String
) : ApiMarker
