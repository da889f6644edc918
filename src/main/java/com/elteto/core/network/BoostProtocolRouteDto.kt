/*
 * Serializable pair of optional from and to values, each null when absent.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class BoostProtocolRouteDto(
    val from: String? = null,
    val to: String? = null,
)
