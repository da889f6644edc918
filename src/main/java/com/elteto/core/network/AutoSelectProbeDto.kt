/*
 * Holds a probe's host and port. Either may be absent, in which case it decodes as null.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AutoSelectProbeDto(
    val host: String? = null,
    val port: Int? = null
)
