/*
 * Optional probe count and millisecond timeout, under keys count and timeout_ms; absent keys leave
 * null.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class AutoSelectParallelProbeDto(
    @SerialName(value = "count")
    val count: Int? = null, 
    @SerialName(value = "timeout_ms")
    val timeoutMillis: Long? = null
)
