/*
 * Serializable domain entry: a missing url or name defaults to null, and a missing priority to
 * Int.MAX_VALUE.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ApiDomainDto(
    val url: String? = null,
    val name: String? = null,
    val priority: Int = Int.MAX_VALUE,
)
