/*
 * Holds one serializable protocol entry; every field but config is required, and a missing config
 * decodes as null.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerProtocolEntry(
    val protocol: String,
    val nodeId: String,
    val port: Int,
    val status: String,
    val config: ServerConfig? = null,
)
