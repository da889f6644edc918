/*
 * Holds a server's display metadata as an immutable value that kotlinx.serialization encodes and
 * decodes.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so input that lacks any of these keys still decodes.
 */
@Serializable
data class ServerDisplay(
    val schemaVersion: Int? = null,
    val category: String? = null,
    val infrastructure: String? = null,
    val accessLevel: String? = null,
    val sectionKey: String? = null,
    val sectionTitle: String? = null,
    val location: ServerDisplayLocation? = null,
    val naming: ServerDisplayNaming? = null,
    val reliability: ServerDisplayReliability? = null,
)
