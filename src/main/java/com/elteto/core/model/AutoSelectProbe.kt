/*
 * Serializable pair of a host string and an integer port.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AutoSelectProbe(
    val host: String,
    val port: Int,
)
