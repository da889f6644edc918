/*
 * Serializable pair of from and to strings describing one protocol route.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class BoostProtocolRoute(
    val from: String,
    val to: String,
)
