/*
 * Holds the values sent as X-Client-* headers; product and platform have defaults.
 */
package com.elteto.core.network

data class ClientIdentity(
    val product: String = "elteto",
    val platform: String = CLIENT_PLATFORM_ANDROID,
    val channel: String,
    val version: String,
)
