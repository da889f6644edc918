/*
 * Serializable server feature flags; each field missing from input decodes as null, not false.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerCapabilities(
    val fullRouting: Boolean? = null,
    val udpProxy: Boolean? = null,
    val quicProxy: Boolean? = null
)
