/*
 * Wraps a single required name string in a data class that kotlinx serialization can encode and
 * decode.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

/**
 * Because name has no default, decoding fails when the name key is absent.
 */
@Serializable
data class UpdateDeviceRequest(
    val name: String,
)
