/*
 * Decodes a probe reply; absent accepted or verified fields become null.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class SharedNodeProbeResponseDto(
    val accepted: Boolean? = null,
    val verified: Boolean? = null,
)
