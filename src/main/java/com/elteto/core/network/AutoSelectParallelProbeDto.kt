/*
 * Decodes parallel probe settings from JSON; a missing count or timeout_ms key leaves null.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AutoSelectParallelProbeDto(
    val count: Int? = null,
    @SerialName("timeout_ms") val timeoutMillis: Long? = null,
)
