/*
 * Serializable proxy feature flags; each is nullable and defaults to null when absent.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerCapabilities(
    val fullRouting: Boolean? = null,
    val udpProxy: Boolean? = null,
    val quicProxy: Boolean? = null
)
