/*
 * Serializable API domain URL with an optional name; a missing priority defaults to Int.MAX_VALUE.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiDomainCandidate(
    val url: String,
    val name: String? = null,
    val priority: Int = Int.MAX_VALUE
)
