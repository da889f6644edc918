/*
 * Serializable host and port pair; the empty companion object lets extension functions be declared
 * on it.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class AutoSelectProbe(
    val host: String,
    val port: Int,
) {
    companion object
}
