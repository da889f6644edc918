/*
 * A serializable API base URL with its priority and an optional name.
 */
package com.elteto.core.storage

import kotlinx.serialization.Serializable

@Serializable
data class PersistedApiBaseUrlCandidate(
    val baseUrl: String,
    val priority: Int,
    val name: String? = null,
)
