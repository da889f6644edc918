/*
 * Serializable boost activation payload; lease, server and untyped recovery JSON are each
 * optional, defaulting to null.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class BoostActivationDto(
    val lease: BoostLeaseDto? = null,
    val server: BoostActivationServerDto? = null,
    val recovery: JsonObject? = null,
)
